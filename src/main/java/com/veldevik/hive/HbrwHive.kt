/*
 * Forwards the host activity's lifecycle events, configuration values, analytics calls and push
 * requests to static objects of the galvivo library. Each lifecycle forward fetches the main
 * activity from HbrwSDK at the moment of the call. setup writes the certificate key and logging
 * flags into Configuration, then signs in through HiveAuth. Only a "success" result marks setup
 * finished and registers the promotion handler. That finished flag lives in the companion object,
 * so every instance shares it and checkSetupFinished reads it. Push methods wrap the caller's
 * SdkBinderCallback in a callback object specific to each operation, and registerLocalPush first
 * builds a LocalPush from optional JSON fields.
 */
package com.veldevik.hive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.firebase.HbrwCrashlytics
import com.veldevik.os.HbrwLocation
import com.veldevik.util.HbrwUtils
import com.galvivo.Analytics
import com.galvivo.Configuration
import com.galvivo.Configuration.ZoneType
import com.galvivo.HiveActivity
import com.galvivo.Push
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor key is held privately and is copied into Configuration only when setup runs, so
 * setting it has no effect before that call.
 */
class HbrwHive(private val mCertificateKey: String) {
    /**
     * setup uses HiveAuth to sign in and, after a successful sign-in, registers HivePromotion's
     * handler. All six helpers are created eagerly with each instance.
     */
    val HiveAuth: HbrwHiveAuth = HbrwHiveAuth()
    val HivePromotion: HbrwHivePromotion = HbrwHivePromotion()
    val HiveSocial: HbrwHiveSocial = HbrwHiveSocial()
    val HiveBilling: HbrwHiveBilling = HbrwHiveBilling()
    val HiveConfiguration: HbrwHiveConfiguration = HbrwHiveConfiguration()
    val HiveDataStore: HbrwHiveDataStore = HbrwHiveDataStore()

    fun onPause() {
        // HiveActivity is paused before HbrwLocation, and onResume keeps the same order, so both
        // the library and location tracking follow the host's pause and resume.
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onPause(activity)
        HbrwLocation.getInstance().onPause()
    }

    fun onResume() {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onResume(activity)
        HbrwLocation.getInstance().onResume()
    }

    fun onDestroy() {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onDestroy(activity)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onCreate(savedInstanceState: Bundle?) {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onCreate(activity, savedInstanceState)
    }

    fun onNewIntent(intent: Intent?) {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onNewIntent(activity, intent)
    }

    fun onRestart() {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onRestart(activity)
    }

    fun onStart() {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onStart(activity)
    }

    fun onStop() {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onStop(activity)
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onWindowFocusChanged(activity, hasFocus)
    }

    fun onRequestPermissionResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray?
    ) {
        // The non-null assertion below means a null grantResults throws NullPointerException
        // before HiveActivity is called.
        val activity: ComponentActivity = HbrwSDK.getInstance().mainActivity
        HiveActivity.onRequestPermissionsResult(
            activity,
            requestCode,
            permissions,
            grantResults!!
        )
    }

    /**
     * Unlike the other forwards, this one works on the newBase it is given rather than the main
     * activity, and it returns whatever context HiveActivity produces.
     */
    fun attachBaseContext(newBase: Context): Context {
        return HiveActivity.attachBaseContext(newBase)
    }

    /******************************************************************************************
     * Configuration Area                                                                     *
     *                                                                                        *
     *                                                                                        *
     ******************************************************************************************/
    /**
     * Hive Configuration 설정을 초기화 한다
     */
    fun setup(callback: SdkBinderCallback) {
        // These values are written before signIn starts, so sign-in runs with them in place.
        // useLog is set from HbrwSDK.IsDebug here, which overwrites any earlier setUseLog call.
        Configuration.hiveCertificationKey = mCertificateKey
        Configuration.useLog = HbrwSDK.IsDebug
        Configuration.useHercules = true
        // The second lambda argument is ignored. Any result other than "success" leaves the
        // finished flag unchanged and the promotion handler unregistered, and calling setup again
        // repeats the whole sequence.
        HiveAuth.signIn(callback) { result: String, _: String ->
            if (result == "success") {
                mIsFinishedSetup = true
                HivePromotion.registerPromotionHandler()
            }
        }
    }

    /**
     * Enables sandbox zone (or for false or real zone for true param)
     */
    fun setZone(useHiveRealZone: Boolean) {
        // For example, setZone(true) selects REAL and setZone(false) selects SANDBOX.
        Configuration.zone = if (useHiveRealZone) ZoneType.REAL else ZoneType.SANDBOX
    }

    fun setZone(zone: ZoneType) {
        Configuration.zone = zone
    }

    fun setServerId(serverId: String) {
        Configuration.serverId = serverId
    }

    // 회사명
    fun setCompany(company: String) {
        Configuration.company = company
    }

    fun setAppId(appId: String) {
        Configuration.appId = appId
    }

    fun setCompanyIndex(companyIndex: Int) {
        Configuration.companyIndex = companyIndex
    }

    fun setGameLanguage(gameLanguage: String) {
        Configuration.gameLanguage = gameLanguage
    }

    fun setMaxGameLogSize(maxGameLogSize: Int) {
        Configuration.maxGameLogSize = maxGameLogSize
    }

    fun setUseLog(useLog: Boolean) {
        Configuration.useLog = useLog
    }

    fun setHttpConnectTimeout(httpConnectTimeout: Int) {
        Configuration.httpConnectTimeout =
            httpConnectTimeout
    }

    fun setHttpReadTimeout(httpReadTimeout: Int) {
        Configuration.httpReadTimeout = httpReadTimeout
    }

    fun getZone(): ZoneType {
        return Configuration.zone
    }

    fun getContext(): Context {
        return Configuration.context
    }

    fun getAppId(): String {
        return Configuration.appId
    }

    fun getServerId(): String {
        return Configuration.serverId
    }

    fun getConfiguration(): Map<String, Any> {
        // A null library configuration is turned into an empty map, so callers never receive null.
        return Configuration.configuration ?: emptyMap()
    }

    fun getCompanyIndex(): Int {
        return Configuration.companyIndex
    }

    fun getMaxGameLogSize(): Int {
        return Configuration.maxGameLogSize
    }

    fun getUseLog(): Boolean {
        return Configuration.useLog
    }

    fun getHttpConnectTimeout(): Int {
        return Configuration.httpConnectTimeout
    }

    fun getCompany(): String {
        return Configuration.company
    }

    fun getHttpReadTimeout(): Int {
        return Configuration.httpReadTimeout
    }

    fun getAnalyticsSendCycleSeconds(): Float {
        return Configuration.analyticsSendCycleSeconds
    }

    fun getAnalyticsSendLimit(): Int {
        return Configuration.analyticsSendLimit
    }

    fun getAnalyticsQueueLimit(): Int {
        return Configuration.analyticsQueueLimit
    }

    fun getTrackers(): JSONArray {
        return Configuration.trackers
    }

    fun getHiveCountry(): String {
        return Configuration.hiveCountry
    }

    fun getAgeGateU13(): Boolean {
        return Configuration.ageGateU13
    }

    fun getHiveSDKVersion(): String {
        return Configuration.hiveSDKVersion
    }

    fun getReferenceSDKVersion(): String {
        return Configuration.referenceSDKVersion
    }

    fun getGameLanguage(): String {
        return Configuration.gameLanguage
    }

    /**
     * This returns true only once a setup call on any instance has received "success". This class
     * never sets the flag back to false.
     */
    fun checkSetupFinished(): Boolean {
        return mIsFinishedSetup
    }

    /******************************************************************************************
     * Analytics Area                                                                         *
     *                                                                                        *
     *                                                                                        *
     ******************************************************************************************/
    /**
     * 하이브 트랙커에 스테이터스 전송하기 위한 메소드
     *
     * @param parameters 트랙커에 전송하고 싶은 스테이터스들
     */
    fun sendAnalyticsLog(parameters: Map<String, Any>) {
        // The map is handed to the library unchanged, with no filtering or copying here.
        Analytics.sendAnalyticsLog(parameters)
    }

    //Analytics.setEnableTrackerWithName(tracker, true/false) 를 사용하여 로거의
    //로깅 활성 여부를 설정합니다.
    fun setEnableTrackerWithName(tracker: String, enabled: Boolean) {
        Analytics.setEnableTrackerWithName(tracker, enabled)
    }

    fun sendTutorialComplete() {
        Analytics.sendTutorialComplete()
    }

    //Analytics.sendEvent() 를 사용합니다.
    fun sendEvent(eventName: String) {
        Analytics.sendEvent(eventName)
    }

    /******************************************************************************************
     * Push Area                                                                              *
     *                                                                                        *
     *                                                                                        *
     ******************************************************************************************/
    fun getRemotePush(callback: SdkBinderCallback) {
        Push.getRemotePush(GetRemotePushCallback(callback))
    }

    fun setPushSettings(
        isEnabledRemotePush: Boolean,
        isEnabledLocalPush: Boolean,
        callback: SdkBinderCallback
    ) {
        // The two flags only control whether pushes are shown while the app is running. The remote
        // and local parameters are assigned to separate fields, so swapping the arguments swaps
        // their effect.
        val setting: Push.PushSetting = Push.PushSetting()
        setting.isLocalPushEnabledWhileRunning = isEnabledLocalPush
        setting.isRemotePushEnabledWhileRunning = isEnabledRemotePush
        Push.setForegroundPush(setting, PushSettingCallback(callback))
    }

    fun requestPushPermission() {
        Push.requestPushPermission()
    }

    fun registerLocalPush(json: JSONObject, callback: SdkBinderCallback) {
        // Each field is assigned only when HbrwUtils returns a non-null value, so missing keys
        // keep the defaults of a fresh LocalPush. For example, {"noticeID":5,"title":"Hi"} sets
        // only noticeID and title. "after" is read as a Long, and the other numeric keys are read
        // as Ints.
        val localPush: Push.LocalPush? = try {
            Push.LocalPush().apply {
                HbrwUtils.getValidJsonInt(json, "noticeID")?.let {
                    noticeID = it
                }

                HbrwUtils.getValidJsonInt(json, "buckettype")?.let {
                    buckettype = it
                }

                HbrwUtils.getValidJsonInt(json, "bucketsize")?.let {
                    bucketsize = it
                }

                HbrwUtils.getValidJsonLong(json, "after")?.let {
                    after = it
                }

                HbrwUtils.getValidJsonString(json, "groupId")?.let {
                    groupId = it
                }

                HbrwUtils.getValidJsonString(json, "title")?.let {
                    title = it
                }

                HbrwUtils.getValidJsonString(json, "msg")?.let {
                    msg = it
                }

                HbrwUtils.getValidJsonString(json, "bigmsg")?.let {
                    bigmsg = it
                }

                HbrwUtils.getValidJsonString(json, "ticker")?.let {
                    ticker = it
                }

                HbrwUtils.getValidJsonString(json, "type")?.let {
                    type = it
                }

                HbrwUtils.getValidJsonString(json, "icon")?.let {
                    icon = it
                }

                HbrwUtils.getValidJsonString(json, "sound")?.let {
                    sound = it
                }

                HbrwUtils.getValidJsonString(json, "active")?.let {
                    active = it
                }

                HbrwUtils.getValidJsonString(json, "broadcastAction")?.let {
                    broadcastAction = it
                }

                HbrwUtils.getValidJsonString(json, "bigpicture")?.let {
                    bigpicture = it
                }

                HbrwUtils.getValidJsonString(json, "icon_color")?.let {
                    icon_color = it
                }
            }
        } catch (e: JSONException) {
            // On a JSONException the trace is printed, the exception is recorded to Crashlytics,
            // and localPush becomes null.
            e.printStackTrace()
            HbrwCrashlytics.recordException(e)
            null
        }
        // When localPush is null, nothing is registered and the caller's callback is never
        // invoked.
        localPush?.let {
            Push.registerLocalPush(it, RegisterLocalPushCallback(callback))
        }
    }

    fun setRemotePush(remotePush: Push.RemotePush?, callback: SdkBinderCallback) {
        // A null remotePush is passed through to the library unchanged.
        Push.setRemotePush(remotePush, SetRemotePushCallback(callback))
    }

    fun unregisterAllLocalPushes() {
        Push.unregisterAllLocalPushes()
    }

    fun unregisterLocalPush(noticeID: Int) {
        Push.unregisterLocalPush(noticeID)
    }

    /**
     * This takes java.util.ArrayList, imported explicitly, rather than a Kotlin List, so callers
     * must supply that concrete type.
     */
    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {
        Push.unregisterLocalPushes(noticeIDs)
    }

    companion object {
        private const val LOG_TAG = "HbrwHive"
        /**
         * Because this flag is stored in the companion object rather than per instance, it is
         * shared by every HbrwHive in the process and persists for the life of the process.
         */
        private var mIsFinishedSetup = false
    }
}
