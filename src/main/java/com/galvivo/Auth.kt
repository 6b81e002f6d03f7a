package com.galvivo

import android.content.pm.PackageManager
import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

/** 계정관련 정보 제공 사업자 관리 클래스 **/
object Auth {
    @JvmStatic
    val TAG: String = Auth::class.java.simpleName

    /** The API name error reports give initialize. */
    internal const val INTERNAL_API_INITIALIZE = "Auth.initialize"

    /** 로그인 인증 유형 **/
    enum class LoginType(val value: String) {
        GUEST("guest"),
        ACCOUNT("account"),
        SELECT("select"),
        AUTO("auto");

        companion object {
            private val map: HashMap<String, LoginType> = hashMapOf()

            /**
             * Runs once, after every enum entry exists, so each value string maps back to its
             * entry. Values must stay unique, or a later entry would replace an earlier one in the
             * map.
             */
            init {
                for (type in values()) {
                    map[type.value] = type
                }
            }

            @JvmStatic
            fun getLoginType(key: String): LoginType? {
                // Exact, case-sensitive match on the value string. For example "guest" gives
                // GUEST, while "Guest" or an empty string gives null, so callers must handle null.
                return map[key]
            }
        }
    }

    /** 로그인 결과 정보 **/
    open class Account : HiveLifecycle.HiveAccount {
        /** 로그인 VID **/
        override var vid: String? = null
        /** 로그인 UID **/
        override var uid: String? = null
        /** DID **/
        override var did: String? = null
        /** OAuth 엑세스 토큰 **/
        override var accessToken: String? = null
        /** UID 세션값 **/
        override var uidSession: String? = null

        constructor()
        /**
         * Leaves uidSession null. Use the five-argument form when a session value is available.
         */
        constructor(vid: String?, uid: String?, did: String?, accessToken: String?) {
            this.vid = vid
            this.uid = uid
            this.did = did
            this.accessToken = accessToken
        }
        constructor(vid: String?, uid: String?, did: String?, accessToken: String?, uidSession: String?) {
            this.vid = vid
            this.uid = uid
            this.did = did
            this.accessToken = accessToken
            this.uidSession = uidSession
        }
    }

    /** 초기화 결과 콜백 인터페이스 **/
    fun interface AuthInitializeListener {
        /**
         * @param result 응답 결과.
         * @param authInitResult 초기화 결과 정보.
         */
        fun onAuthInitialize(result: ResultAPI, authInitResult: AuthInitResult?)
    }

    /** 최종 SDK 초기화 결과값 **/
    class AuthInitResult : DataModel {
        var isAuthorized: Boolean = false
        /**
         * Defaults to GUEST, so a result built without a login type still reports GUEST rather
         * than null.
         */
        var loginType: LoginType = LoginType.GUEST
        var did: String? = null
        var isPGSLogin = false
        var playerName:String? = null
        var playerId: String? = null

        constructor()
        constructor(isAuthorized: Boolean, loginType: LoginType, did: String?, isPGSLogin: Boolean, playerName:String?, playerId:String?) {
            this.isAuthorized = isAuthorized
            this.loginType = loginType
            this.did = did
            this.isPGSLogin = isPGSLogin
            this.playerName = playerName
            this.playerId = playerId
        }
        /**
         * Only did is set. isAuthorized stays false and loginType stays GUEST.
         */
        constructor(did: String?) {
            this.did = did
        }
    }

    /**
     * 최종 SDK 초기화
     *
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun initialize(listener: AuthInitializeListener) {
        AuthImpl.initialize(listener, null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** 로그인 결과 **/
    interface AuthLoginListener {
        /**
         * @param result 응답 결과.
         * @param loginType 로그인 유형.
         * @param currentAccount 성공시-현재 로그인 계정 정보, loginType == SELECT 일 때만 유효.
         * @param usedAccount 성공시-로컬 게임에서 사용하던 계정 정보, loginType == SELECT 일 때만 유효.
         */
        fun onAuthLogin(result: ResultAPI, loginType: LoginType, currentAccount: Account?, usedAccount: Account?)
    }

    /**
     * 로그인 호출.
     *
     * @param loginType 인증 유형
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun login(loginType: LoginType, listener: AuthLoginListener) {
        // The listener appears in the log through its toString(). loginType.value is logged rather
        // than the enum name.
        LoggerImpl.apiCalledLog(TAG, String.format("authType = %s, listener = %s", loginType.value, listener))

        AuthImpl.login(loginType, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 인증 로그인 결과 감지를 위한 핸들러
     * 로그인 결과 반환을 위한 delegate 함수
     *
     * @param selectedVid 인증 계정의 VID
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun bindLogin(selectedVid: String, listener: AuthLoginListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        AuthImpl.bindLogin(selectedVid, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 선택 가능한 계정 목록 조회시 사용.
     *
     * @param currentVidData 현재 사용될 단말계정 정보
     * @param usedVidData 기 존재하는 단말계정 정보
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun showLoginSelection(currentVidData: Map<String, Any>, usedVidData: Map<String, Any>, listener: AuthLoginListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        AuthImpl.showLoginSelection(currentVidData, usedVidData, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }


    /**
     * 로그아웃 결과 콜백
     */
    interface AuthLogoutListener {
        fun onAuthLogout(result: ResultAPI)
    }

    /**
     * 로그아웃
     *
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun logout(listener: AuthLogoutListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        AuthImpl.logout(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** 성인 인증 결과 콜백 인터페이스 **/
    interface AuthAdultConfirmListener {
        /**
         * @param result 응답 결과.
         */
        fun onAuthAdultConfirm(result: ResultAPI)
    }

    /**
     * 성인 인증
     *
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun showAdultConfirm(listener: AuthAdultConfirmListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        // The adult check is posted to the main thread, so this method returns before the check
        // runs. The result arrives only through the listener.
        Android.runOnMainThread {
            AuthImpl.showAdultConfirm(listener)
        }

        // Logged right after posting, so this entry can appear before the adult check has even
        // started.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Emergency mode 설정.
     *
     * @return 결과
     */
    @JvmStatic
    fun setEmergencyMode(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")

        val result = AuthImpl.setEmergencyMode()

        LoggerImpl.apiReturnLog(TAG, "result = $result")

        return result
    }

    /**
     * UID를 이용한 emergency mode 설정.
     *
     * @param uid 사용자가 백업해 놓은 uid
     * @return 결과
     */
    @JvmStatic
    fun setEmergencyModeWithUid(uid: String?): Boolean {
        LoggerImpl.apiCalledLog(TAG, "uid = $uid")

        val result = AuthImpl.setEmergencyModeWithUid(uid)

        LoggerImpl.apiReturnLog(TAG, "result = $result")

        return result
    }

    /**
     * 현재 계정 정보 반환.
     *
     * @return Account 정보
     */
    @JvmStatic
    val account: Account?
        get() {
            // A getter with logging, so every read of account writes two log lines and queries
            // AuthImpl again. Callers that need the value several times should keep it in a local
            // variable.
            LoggerImpl.apiCalledLog(TAG, "")

            val ret = AuthImpl.getAccount()

            LoggerImpl.apiReturnLog(TAG, "Account : $ret")
            return ret
        }

    /**
     * 현재 계정 로그인 유형 반환.
     *
     * @return LoginType 정보
     */
    @JvmStatic
    val loginType: LoginType?
        get() {
            // As with account, every read logs and asks AuthImpl again. The result may be null.
            LoggerImpl.apiCalledLog(TAG, "")

            val ret = AuthImpl.getLoginType()

            LoggerImpl.apiReturnLog(TAG, "LoginType : $ret")
            return ret
        }

    /**
     * 페이스북 로그인에 사용할 권한 정보 지정.
     *
     * @param permission 권한 리스트
     */
    @JvmStatic
    fun setFacebookPermission(permission: List<String>) {
        AuthImpl.setFacebookPermission(permission)
    }

    /** 점검 처리 콜백 인터페이스 **/
    interface AuthMaintenanceListener {
        /**
         * 점검 처리 콜백.
         *
         * @param result 응답 결과.
         * @param authMaintenanceInfo 점검 정보.
         */
        fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: AuthMaintenanceInfo)
    }

    /**
     * 점검 타입
     */
    enum class AuthMaintenanceActionType(val value: Int) {

        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        /**
         * The number as decimal text, for example OPEN_URL gives "1" and UNDEFINED gives "-1".
         */
        val stringValue: String
            get() = value.toString()

        companion object {
            @JvmStatic
            fun findValue(value: Int): AuthMaintenanceActionType? {
                // Only 0 to 3 are mapped. Every other number, including -1, returns null rather
                // than UNDEFINED, so UNDEFINED never comes from this lookup.
                return when (value) {
                    0 -> TIMEOVER
                    1 -> OPEN_URL
                    2 -> EXIT
                    3 -> DONE
                    else -> null
                }
            }
        }
    }

    /** 점검 추가 버튼 정보 **/
    class AuthMaintenanceExtraButton {
        var button = ""
        /**
         * Stays null when built with the no-argument constructor.
         */
        var action: AuthMaintenanceActionType? = null
        var url = ""

        constructor()

        constructor(action: AuthMaintenanceActionType, url: String, button: String) {
            this.action = action
            this.url = url
            this.button = button
        }
    }

    /** 점검 정보 **/
    open class AuthMaintenanceInfo : DataModel {
        /**
         * Stays 0 unless the nine-argument constructor is used.
         */
        var type = 0
        var title:String = ""
        var message = ""
        var button = ""
        var action: AuthMaintenanceActionType? = null
        var url = ""
        var remainingTime = 0
        var customerButton = ""
        var customerLink = ""
        /**
         * Stays null unless one of the two constructors taking a button list is used. Read it with
         * a null check.
         */
        var exButtons: List<AuthMaintenanceExtraButton>? = null
        /**
         * Starts as an empty string but may be set to null.
         */
        var originResponse: String? = ""

        constructor()
        constructor(title:String, message:String, button:String, action:AuthMaintenanceActionType, url:String, remainingTime: Int) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
        }
        constructor(title:String, message:String, button:String, action:AuthMaintenanceActionType, url:String, remainingTime: Int, customerButton:String, customerLink:String) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.customerButton = customerButton
            this.customerLink = customerLink
        }
        constructor(title:String, message:String, button:String, action:AuthMaintenanceActionType, url:String, remainingTime: Int, exButtons: List<AuthMaintenanceExtraButton>) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
        }
        constructor(type: Int, title:String, message:String, button:String, action:AuthMaintenanceActionType, url:String, remainingTime: Int, exButtons: List<AuthMaintenanceExtraButton>, originResponse: String) {
            this.type = type
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
            this.originResponse = originResponse
        }
    }

    /**
     * 점검 알림 연출.
     *
     * @param isShow 표시 여부
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun checkMaintenance(isShow: Boolean, listener: AuthMaintenanceListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        AuthImpl.checkMaintenance(isShow, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface AuthShowTermsListener {
        /**
         * 약관 표시 결과 콜백.
         *
         * @param result 응답 결과.
         */
        fun onAuthShowTerms(result: ResultAPI)
    }

    /**
     * Permission 정보를 넘겨준다
     *
     * @param listener 콜백 함수
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        // This method is not @JvmStatic, unlike the rest of this object, so Java callers must go
        // through Auth.INSTANCE. The @Throws lets Java callers catch NameNotFoundException as a
        // checked exception.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        AuthImpl.requestPermissionViewData(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 약관 표시
     *
     * @param listener 콜백 함수
     */
    @JvmStatic
    fun showTerms(listener: AuthShowTermsListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        // Terms are shown on the main thread, so this call does not block. The listener reports
        // the outcome later.
        Android.runOnMainThread {
            AuthImpl.showTerms(listener)
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }
}
