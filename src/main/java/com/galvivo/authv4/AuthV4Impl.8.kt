package com.galvivo.authv4

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4DisconnectListener
import com.galvivo.AuthV4.AuthV4ShowTermsListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.ProviderType.APPLE
import com.galvivo.AuthV4.ProviderType.AUTO
import com.galvivo.AuthV4.ProviderType.FACEBOOK
import com.galvivo.AuthV4.ProviderType.GOOGLE
import com.galvivo.AuthV4.ProviderType.GUEST
import com.galvivo.AuthV4.ProviderType.HIVE
import com.galvivo.AuthV4.ProviderType.HUAWEI
import com.galvivo.AuthV4.ProviderType.QQ
import com.galvivo.AuthV4.ProviderType.SIGNIN_APPLE
import com.galvivo.AuthV4.ProviderType.VK
import com.galvivo.AuthV4.ProviderType.WECHAT
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.AuthV4InProgress
import com.galvivo.ResultAPI.Code.AuthV4InvalidParam
import com.galvivo.ResultAPI.Code.AuthV4InvalidProviderType
import com.galvivo.ResultAPI.Code.AuthV4NeedSignIn
import com.galvivo.ResultAPI.Code.AuthV4NotInitialized
import com.galvivo.ResultAPI.Code.AuthV4ProviderAlreadyDisconnected
import com.galvivo.ResultAPI.Code.AuthV4SessionExist
import com.galvivo.ResultAPI.Code.AuthV4SessionNotExist
import com.galvivo.ResultAPI.Code.CommonLibraryMissing
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.ui.HiveUiActivity

object AuthV4Impl : HiveAuthV4 {
    private var playerInfo: PlayerInfo? = null
    private var isInProgressSign = false
    private var isInProgressTerms = false
    private var isSetup = false
    private val mainLooperHandler = Handler(Looper.getMainLooper())

    fun showTerms(listener: AuthV4ShowTermsListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showTerms] AuthV4ShowTermsListener is null")
            return
        }

        // This failure is posted to the main looper. The in-progress failure below is delivered on
        // the caller's thread.
        if (isSetup.not()) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] Need AuthV4 setup first.")
            val result = ResultAPI(-7, AuthV4NotInitialized, "[showTerms] Need AuthV4 setup first.")
            mainLooperHandler.post { listener.onAuthV4ShowTerms(result) }
            return
        }

        if (isInProgressTerms) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] is in progress.")
            listener.onAuthV4ShowTerms(ResultAPI(-3, AuthV4InProgress, "[showTerms] is in progress."))
            return
        }
        // The flag is set before the terms screen is launched, so a second call while it is open
        // returns AuthV4InProgress. Nothing in this method clears it.
        isInProgressTerms = true

        val reviewUrl = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL) ?: ""
        LoggerImpl.d(AuthV4.TAG, "[showTerms] reviewUrl: $reviewUrl")

        HiveUiActivity.launch(HiveActivity.recentActivity, ShowTermsHandler(reviewUrl, listener, fApiName))
    }

    fun onStart(activity: Activity) {
    }

    fun onStop(activity: Activity) {
    }

    @Synchronized
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) {
        signIn(providerType = providerType, tokenFromWeb = null, listener = listener)
    }

    @Synchronized
    fun signIn(providerType: ProviderType, tokenFromWeb: String?, listener: AuthV4SignInListener?) {
        // The API name is captured before any early return, so every result path reports it.
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[SignIn] AuthV4SignInListener is null")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[SignIn] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), null, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[SignIn] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), null, fApiName, listener)
            return
        }

        val serializePlayerInfo = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val playerInfo = PlayerInfo.deserialize(serializePlayerInfo)
        // A stored session is read from Property, not from the in-memory playerInfo field. AUTO
        // needs an existing session to resume, while every other provider needs none. So AUTO with
        // no session fails with AuthV4SessionNotExist, and any other provider with a session fails
        // with AuthV4SessionExist.
        if (playerInfo != null && providerType != AUTO) {
            val apiMsg = "[SignIn] Exist remain session. please SignOut first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-1, AuthV4SessionExist, apiMsg), null, fApiName, listener)
            return
        } else if (playerInfo == null && providerType == AUTO) {
            val apiMsg = "[SignIn] Does not exist remain session. please SignIn Provider."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-1, AuthV4SessionNotExist, apiMsg), null, fApiName, listener)
            return
        }

        // The flag is set only after all early-failure checks pass, so a rejected call never
        // blocks the next one. Nothing in this method clears it on the asynchronous paths.
        isInProgressSign = true

        when (providerType) {
            AUTO -> {
                internalSignInPlayer(fApiName, listener)
            }
            GUEST -> {
                // A non-blank web token skips reCAPTCHA token generation entirely and goes
                // straight to guest sign-in.
                if (tokenFromWeb.isNullOrBlank().not()) {
                    LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] Exist reCAPTCHA web token.")
                    internalSignInGuest(fApiName, tokenFromWeb, listener)
                } else {
                    (HiveModuleManager.getHiveModule(GoogleRecaptcha::class.java.name) as? GoogleRecaptcha)?.let { hiveRecaptcha ->
                        // reCAPTCHA token 생성
                        hiveRecaptcha.executeRecaptcha(SignInCallback(fApiName, listener))
                    } ?: run {
                        // Guest sign-in without a token is allowed only when reCAPTCHA is not
                        // enabled. If it is enabled but the module is absent, sign-in fails with
                        // CommonLibraryMissing (-13).
                        if (isRecaptchaEnable()) {
                            LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] v3_app enabled, but Hive GoogleBase not contained")
                            // No asynchronous call is made on this path, so the flag set above
                            // must be cleared here. Otherwise every later sign-in would return
                            // AuthV4InProgress.
                            isInProgressSign = false
                            onSignInFinish(ResultAPI(-13, CommonLibraryMissing, "HiveRecaptcha"), null, fApiName, listener)
                        } else {
                            // reCAPTCHA token 없이 internalSignInGuest 로그인 진행
                            internalSignInGuest(fApiName, null, listener)
                            LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] Google Provider is null.")
                        }
                    }
                }
            }
            // Named providers and the else branch both go through signInProvider, so a new
            // ProviderType needs no change here to be accepted.
            HIVE, FACEBOOK, GOOGLE, QQ, VK, WECHAT, APPLE, SIGNIN_APPLE, HUAWEI -> {
                signInProvider(fApiName, providerType, listener)
            }
            else -> {
                // TODO else case
                signInProvider(fApiName, providerType, listener)
            }
        }

    }

    @Synchronized
    fun signInWithAuthKey(authKey: String?, listener: AuthV4SignInListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[signInWithAuthKey] AuthV4SignInListener is null")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[signInWithAuthKey] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), null, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[signInWithAuthKey] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), null, fApiName, listener)
            return
        }

        // A null, empty or whitespace-only key is rejected before the stored session is even read.
        if (authKey.isNullOrBlank()) {
            val apiMsg = "[signInWithAuthKey] this AUTH KEY is invalid. : $authKey"
            // The key is included in the message passed to wL and to the listener, but not in the
            // one passed to wR.
            LoggerImpl.wL(AuthV4.TAG, apiMsg)
            LoggerImpl.wR(AuthV4.TAG, "[signInWithAuthKey] this AUTH KEY is invalid.")
            onSignInFinish(ResultAPI(-1, AuthV4InvalidParam, apiMsg), null, fApiName, listener)
            return
        }

        val serializePlayerInfo = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val playerInfo = PlayerInfo.deserialize(serializePlayerInfo)
        if (playerInfo != null) {
            val apiMsg = "[signInWithAuthKey] Exist remain session. please SignOut first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignInFinish(ResultAPI(-1, AuthV4SessionExist, apiMsg), null, fApiName, listener)
            return
        }

        isInProgressSign = true
        processGamerId(authKey = authKey, fApiName = fApiName, listener = listener)
    }

    @Synchronized
    fun signOut(listener: AuthV4SignOutListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[signOut] AuthV4SignOutListener is null")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[signOut] Need AuthV4 setup first"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignOutFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[signOut] Sign is already in progress"
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onSignOutFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), fApiName, listener)
            return
        }

        isInProgressSign = true
        AuthV4Network.signOut(SignOutCallback(fApiName, listener))
    }

    @Synchronized
    fun disconnect(providerName: String?, listener: AuthV4DisconnectListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        // This snapshots the in-memory session before the checks run, so one value is used for
        // both the lookup and the network call. It does not read the serialized session the way
        // signIn does.
        val playerInfo = playerInfo

        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[disconnect] AuthV4DisconnectListener is null.")
            return
        }

        if (isSetup.not()) {
            val apiMsg = "[disconnect] Need AuthV4 setup first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-7, AuthV4NotInitialized, apiMsg), fApiName, listener)
            return
        }

        if (providerName.isNullOrBlank()) {
            val apiMsg = "[disconnect] ProviderType is null."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-1, AuthV4InvalidProviderType, apiMsg), fApiName, listener)
            return
        }

        if (isInProgressSign) {
            val apiMsg = "[disconnect] Sign is already in progress."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-3, AuthV4InProgress, apiMsg), fApiName, listener)
            return
        }

        if (playerInfo == null) {
            val apiMsg = "[disconnect] Need sign in first."
            LoggerImpl.w(AuthV4.TAG, apiMsg)
            onDisconnectFinish(ResultAPI(-9, AuthV4NeedSignIn, apiMsg), fApiName, listener)
            return
        }

        // Unknown provider names are looked up among the custom providers
        val providerType = ProviderType.getProviderType(providerName)
        // A name that does not map to a ProviderType is looked up in customProviderInfoData. In
        // that case providerType stays null and is passed as null to DisconnectCallback.
        val providerInfo = (if (providerType != null) playerInfo.providerInfoData[providerType]
                else playerInfo.customProviderInfoData[providerName])
                ?: run {
                    val apiMsg = "[disconnect] this provider type is already disconnected, connect first."
                    LoggerImpl.w(AuthV4.TAG, apiMsg)
                    onDisconnectFinish(ResultAPI(-1, AuthV4ProviderAlreadyDisconnected, apiMsg), fApiName, listener)
                    return
                }


        // The flag is set only once the provider entry is known to exist, so a missing provider
        // does not block later calls.
        isInProgressSign = true
        AuthV4Network.disconnect(playerInfo, providerInfo,
                DisconnectCallback(providerType, playerInfo, providerName, fApiName, listener))
    }

    private fun processGamerId(authKey: String, fApiName: String, listener: AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId(authKey)")
        // Returns as soon as the request is issued. isInProgressSign stays set when this method
        // returns.
        AuthV4Network.isGamerId(authKey, GamerIdCallback(authKey, fApiName, listener))
    }

    class Agreement : DataModel, Parcelable {
        var parameter: Map<String, String>? = null
        var did: String? = null
        var country: String? = null
        var show: Boolean = false
        var VIEWMODE: ViewMode? = null
        var type: String? = null
        var url: String? = null
        var groupCode: String? = null
        var version: Int = 0
        var reviewUrl: String? = null
        var scheme: String? = null
        var agreementExUrl: String? = null

        enum class ViewMode(val value: String) {
            REQUIRE("require"),
            OPTION("option");

            companion object {
                private val map: HashMap<String, ViewMode>

                init {
                    map = hashMapOf()
                    for (viewMode in ViewMode.values()) {
                        map[viewMode.value] = viewMode
                    }
                }

                /**
                 * The lookup is an exact, case-sensitive match on "require" or "option". A null or
                 * unmatched key returns null.
                 */
                fun getViewMode(key: String?): ViewMode? {
                    return map[key]
                }
            }
        }

        constructor(source: Parcel) : super() {
            readFromParcel(source)
        }

        constructor(
                did: String?,
                country: String?,
                show: Boolean,
                VIEWMODE: ViewMode,
                type: String?,
                url: String?,
                groupCode: String?,
                version: Int,
                reviewUrl: String?,
                scheme: String?) : super() {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version
            this.reviewUrl = reviewUrl
            this.scheme = scheme
        }

        constructor(
                did: String?,
                country: String?,
                show: Boolean,
                VIEWMODE: ViewMode,
                type: String?,
                url: String?,
                groupCode: String?,
                version: Int,
                reviewUrl: String?,
                scheme: String?,
                agreementExUrl: String?) : this(did, country, show, VIEWMODE, type, url, groupCode, version, reviewUrl, scheme) {
            this.agreementExUrl = agreementExUrl
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them. Adding a field to
         * one method without the other shifts every later value. parameter and agreementExUrl are
         * not in the parcel, so they come back null after a round trip.
         */
        private fun readFromParcel(source: Parcel) {
            did = source.readString()
            country = source.readString()
            // Only 1 reads as true. Any other int reads as false.
            show = source.readInt() == 1
            // A null VIEWMODE is written as a null string and reads back as null through
            // getViewMode.
            VIEWMODE = ViewMode.getViewMode(source.readString())
            type = source.readString()
            url = source.readString()
            groupCode = source.readString()
            version = source.readInt()
            reviewUrl = source.readString()
            scheme = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(did)
            dest.writeString(country)
            dest.writeInt(if (show) 1 else 0)
            dest.writeString(VIEWMODE?.value)
            dest.writeString(type)
            dest.writeString(url)
            dest.writeString(groupCode)
            dest.writeInt(version)
            dest.writeString(reviewUrl)
            dest.writeString(scheme)
        }

        /**
         * Returns 0 because no file descriptors are written to the parcel.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "Agreement : \n" +
                    "  did: $did\n" +
                    "  country: $country\n" +
                    "  show: $show\n" +
                    "  VIEWMODE: $VIEWMODE\n" +
                    "  type: $type\n" +
                    "  url: $url\n" +
                    "  groupCode: $groupCode\n" +
                    "  version: $version\n" +
                    "  reviewUrl: $reviewUrl\n" +
                    "  scheme: $scheme\n"
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
         * requires for unparceling.
         */
        companion object CREATOR : Parcelable.Creator<Agreement> {
            override fun createFromParcel(parcel: Parcel): Agreement {
                return Agreement(parcel)
            }

            override fun newArray(size: Int): Array<Agreement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
