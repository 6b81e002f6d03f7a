/*
 * Behind the Push facade: the remote push settings (kept on the server through PushNetwork and in
 * Property), the foreground settings, the local pushes (alarms that LocalPushReceiver turns into
 * notifications) and the remote push providers (BaseRemotePush) that the initializers add, which
 * get the activity and sign-in events forwarded. Every listener is answered on the main thread.
 */
package com.galvivo.push

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.pushv4.PushV4
import com.galvivo.standalone.HiveLifecycle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray

object PushImpl {

    enum class RemotePushType { FCM, ADM, FA2U }

    private const val REQUEST_CODE_PUSH_PERMISSION = 0x5055

    private val remotePushInstances = CopyOnWriteArrayList<BaseRemotePush>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var lastActivity: WeakReference<Activity>? = null

    /**
     * True while an activity of the app is resumed; pushes then follow the foreground settings.
     */
    @Volatile
    var isForeground = false
        private set

    internal fun addRemotePushInstance(remotePush: BaseRemotePush) {
        remotePushInstances.add(remotePush)
    }

    /**
     * Initializes each enabled provider once; later calls leave the initialized ones alone.
     */
    fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        remotePushInstances.filter { it.isEnablePush && !it.isInitializedPush }.forEach {
            it.isInitializedPush = true
            it.initialize(cachedAccount)
        }
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        lastActivity = WeakReference(activity)
        remotePushInstances.forEach { it.onCreate(activity, savedInstanceState) }
    }

    fun onDestroy(activity: Activity) {
        if (lastActivity?.get() === activity) lastActivity = null
        remotePushInstances.forEach { it.onDestroy() }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        remotePushInstances.forEach { it.onNewIntent(activity, intent) }
    }

    fun onPause(activity: Activity) {
        isForeground = false
        remotePushInstances.forEach { it.onPause(activity) }
    }

    fun onResume(activity: Activity) {
        lastActivity = WeakReference(activity)
        isForeground = true
        remotePushInstances.forEach { it.onResume(activity) }
    }

    fun onStart(activity: Activity) {
        remotePushInstances.forEach { it.onStart(activity) }
    }

    fun onStop(activity: Activity) {
        remotePushInstances.forEach { it.onStop(activity) }
    }

    fun onLogin() {
        remotePushInstances.filter { it.isInitializedPush }.forEach { it.onLogin() }
    }

    fun onLogout() {
        remotePushInstances.filter { it.isInitializedPush }.forEach { it.onLogout() }
    }

    /**
     * The push agreement taken from the terms (shown to the player or synced from the server): kept
     * and sent with the device token.
     */
    fun onAgreement(show: Boolean, remotePush: Push.RemotePush) {
        LoggerImpl.d(Push.TAG, "[PushImpl] onAgreement show: $show, remotePush: $remotePush")
        saveRemotePush(remotePush)
        remotePushInstances.filter { it.isInitializedPush }.forEach { it.registerToken(remotePush, "agreement") }
    }

    // The token registration carries the game language and server id, so it is sent again.
    fun onUpdateGameLanguage() {
        remotePushInstances.filter { it.isInitializedPush }.forEach { it.registerToken(null, "updateGameLanguage") }
    }

    fun onNewToken(remotePushType: RemotePushType) {
        remotePushInstances.filter { it.isInitializedPush && it.remotePushType == remotePushType }.forEach { it.registerToken(null, "newToken") }
    }

    fun onUpdateServerId() {
        remotePushInstances.filter { it.isInitializedPush }.forEach { it.registerToken(null, "updateServerId") }
    }

    /**
     * Keeps the agreement and sends it with the token of the first enabled provider. Without a
     * token (or provider) it stays kept here, is sent with the next registration, and the listener
     * gets a failure.
     */
    fun setRemotePush(remotePush: Push.RemotePush?, listener: Push.RemotePushListener) {
        if (remotePush == null) {
            answer { listener.onPushToken(ResultAPI(-1, ResultAPI.Code.CommonUnknown, "remotePush is null."), savedRemotePush()) }
            return
        }
        saveRemotePush(remotePush)
        val instance = remotePushInstances.firstOrNull { it.isEnablePush }
        if (instance == null || ConfigurationImpl.getAgeGateU13("deviceToken")) {
            answer { listener.onPushToken(ResultAPI(-2, ResultAPI.Code.CommonLibraryMissing, "No remote push can be used."), remotePush) }
            return
        }
        val sent = PushNetwork.tokens(null, remotePush, instance.remotePushType, "setRemotePush") { tokens ->
            instance.isRequireSendToken = !tokens.response.isSuccess
            answer { listener.onPushToken(resultOf(tokens.response), remotePush) }
        }
        if (!sent) {
            instance.isRequireSendToken = true
            answer { listener.onPushToken(ResultAPI(-8, ResultAPI.Code.CommonUnknown, "Push token is not registered yet."), remotePush) }
        }
    }

    /**
     * The agreement the server keeps for the player; when it keeps none, or the call fails, the one
     * kept here.
     */
    fun getRemotePush(listener: Push.RemotePushListener) {
        PushNetwork.agreementInfo(null) { agreementInfo ->
            val remotePush = agreementInfo.response.remotePush?.also { saveRemotePush(it) } ?: savedRemotePush()
            answer { listener.onPushToken(resultOf(agreementInfo.response), remotePush) }
        }
    }

    fun setForegroundPush(pushSetting: Push.PushSetting, listener: Push.PushSettingListener) {
        Property.INSTANCE.apply {
            setValue(PushKeys.IS_REMOTE_PUSH_ENABLED_WHILE_RUNNING, pushSetting.isRemotePushEnabledWhileRunning.toString())
            setValue(PushKeys.IS_LOCAL_PUSH_ENABLED_WHILE_RUNNING, pushSetting.isLocalPushEnabledWhileRunning.toString())
            writeProperties()
        }
        answer { listener.onPushSetting(ResultAPI(), pushSetting) }
    }

    fun getForegroundPush(listener: Push.PushSettingListener) {
        val pushSetting = Push.PushSetting(isRemotePushEnabledWhileRunning, isLocalPushEnabledWhileRunning)
        answer { listener.onPushSetting(ResultAPI(), pushSetting) }
    }

    val isRemotePushEnabledWhileRunning: Boolean
        get() = Property.INSTANCE.getValue(PushKeys.IS_REMOTE_PUSH_ENABLED_WHILE_RUNNING, false.toString()).toBoolean()

    val isLocalPushEnabledWhileRunning: Boolean
        get() = Property.INSTANCE.getValue(PushKeys.IS_LOCAL_PUSH_ENABLED_WHILE_RUNNING, false.toString()).toBoolean()

    /**
     * Asks for the notification permission (Android 13 and later) on the last activity, unless it
     * is granted already.
     */
    fun requestPushPermission() {
        val activity = lastActivity?.get()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity == null) {
            LoggerImpl.d(Push.TAG, "[PushImpl] requestPushPermission: not needed or no activity ($activity)")
            return
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE_PUSH_PERMISSION)
        }
    }

    /**
     * Sets an alarm localPush.after seconds from now; when it fires LocalPushReceiver posts the
     * push. A push with the noticeID of one already set replaces it.
     */
    fun registerLocalPush(localPush: Push.LocalPush, listener: Push.LocalPushListener) {
        val context = HiveCoreInitializer.initContext
        val pendingIntent = PendingIntent.getBroadcast(
            context, localPush.noticeID,
            PushConfig.toIntent(localPush).setClass(context, LocalPushReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + localPush.after * 1000, pendingIntent)
        saveLocalPushIds(localPushIds() + localPush.noticeID)
        answer { listener.onRegisterLocalPush(ResultAPI(), localPush) }
    }

    fun unregisterLocalPush(noticeID: Int) {
        val context = HiveCoreInitializer.initContext
        PendingIntent.getBroadcast(
            context, noticeID, Intent(context, LocalPushReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )?.let {
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it)
            it.cancel()
        }
        removeLocalPushId(noticeID)
    }

    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        noticeIDs?.forEach { unregisterLocalPush(it) }
    }

    fun unregisterAllLocalPush() {
        localPushIds().forEach { unregisterLocalPush(it) }
    }

    internal fun removeLocalPushId(noticeID: Int) {
        saveLocalPushIds(localPushIds() - noticeID)
    }

    private fun localPushIds(): Set<Int> {
        val array = runCatching { JSONArray(Property.INSTANCE.getValue(PushKeys.LOCAL_PUSH_IDS, "[]")) }.getOrDefault(JSONArray())
        return (0 until array.length()).map { array.optInt(it) }.toSet()
    }

    private fun saveLocalPushIds(noticeIDs: Set<Int>) {
        Property.INSTANCE.apply {
            setValue(PushKeys.LOCAL_PUSH_IDS, JSONArray(noticeIDs).toString())
            writeProperties()
        }
    }

    private fun saveRemotePush(remotePush: Push.RemotePush) {
        Property.INSTANCE.apply {
            setValue(PushKeys.IS_AGREE_NOTICE, remotePush.isAgreeNotice.toString())
            setValue(PushKeys.IS_AGREE_NIGHT, remotePush.isAgreeNight.toString())
            writeProperties()
        }
    }

    private fun savedRemotePush() = Push.RemotePush(
        Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, false.toString()).toBoolean(),
        Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, false.toString()).toBoolean()
    )

    private fun resultOf(response: PushV4.PushV4Response): ResultAPI = when {
        response.isSuccess -> ResultAPI()
        !response.result.isSuccess -> ResultAPI(-5, ResultAPI.Code.CommonUnknown, response.result.toString())
        else -> ResultAPI(-8, ResultAPI.Code.CommonUnknown, "(${response.resultCode}) ${response.resultMsg}")
    }

    private fun answer(block: () -> Unit) {
        mainHandler.post(block)
    }
}
