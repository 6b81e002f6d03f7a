/*
 * Gives apps one static entry point for player sign-in, provider connection, conflict handling,
 * maintenance checks and support popups, and defines the data models these calls exchange. Nearly
 * every public method follows the same three steps: log the call with LoggerImpl.apiCalledLog,
 * forward the arguments to AuthV4Impl, then log with LoggerImpl.apiReturnLog. Apart from the few
 * getters, results come back through the listener interfaces declared here rather than as return
 * values. ProviderType, ProviderInfo, ProfileInfo and PlayerInfo describe a player and the
 * identity providers linked to it, and PlayerInfo can be turned into a string and back through
 * Android.serialize and Android.deserialize. The nested Helper object forwards to
 * AuthV4HelperLegacy or AuthV4HelperPlayGames, choosing between them on every call from
 * Configuration.googleLegacySupport.
 */
package com.galvivo

import android.content.pm.PackageManager
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.helper.AuthV4Helper
import com.galvivo.authv4.helper.AuthV4HelperLegacy
import com.galvivo.authv4.helper.AuthV4HelperPlayGames
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import java.io.Serializable
import org.json.JSONObject

@Suppress("unused")
object AuthV4 {
    @JvmStatic
    val TAG: String = AuthV4::class.java.simpleName

    interface AuthV4AdultConfirmListener {
        fun onAuthV4AdultConfirm(result: ResultAPI)
    }

    /**
     * Used by both checkProvider and setProviderChangedListener, so one implementation can serve
     * the one-off query and the ongoing change notifications. providerInfo is nullable, so handle
     * a result without provider data.
     */
    interface AuthV4CheckProviderListener {
        fun onDeviceProviderInfo(
            result: ResultAPI,
            providerInfo: ProviderInfo?,
        )
    }

    /**
     * Both connect and connectWithAuthKey report through this listener. conflictPlayer is nullable
     * and carries another player only when the implementation supplies one.
     */
    interface AuthV4ConnectListener {
        fun onAuthV4Connect(
            result: ResultAPI,
            conflictPlayer: PlayerInfo?,
        )
    }

    interface AuthV4DisconnectListener {
        fun onAuthV4Disconnect(result: ResultAPI)
    }

    /**
     * Unlike most callbacks here, loginToken is declared non-null, so an implementation must pass
     * a string even when the result reports a failure.
     */
    interface AuthV4GetHiveTalkPlusLoginTokenListener {
        fun onAuthV4GetHiveTalkPlusLoginToken(
            resultApi: ResultAPI,
            loginToken: String
        )
    }

    interface AuthV4GetProfileListener {
        fun onAuthV4GetProfile(
            result: ResultAPI,
            profileInfoList: ArrayList<ProfileInfo>?,
        )
    }

    /**
     * The friends map is nullable and is keyed by String with Long values. providerType echoes the
     * provider that was requested.
     */
    interface AuthV4ProviderFriendsListener {
        fun onGetProviderFriendsList(
            result: ResultAPI,
            providerType: ProviderType,
            providerUserIdList: Map<String, Long>?
        )
    }

    interface AuthV4ResolveConflictListener {
        fun onAuthV4ResolveConflict(result: ResultAPI)
    }

    /**
     * Receives the outcome of setup: whether auto sign-in applies, the nullable did, and the
     * nullable list of provider types.
     */
    interface AuthV4SetupListener {
        fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>?)
    }

    interface AuthV4ShowInquiryListener {
        fun onAuthV4ShowInquiry(result: ResultAPI)
    }

    interface AuthV4ShowMyInquiryListener {
        fun onAuthV4ShowMyInquiry(result: ResultAPI)
    }

    interface AuthV4ShowChatbotInquiryListener {
        fun onAuthV4ShowChatbotInquiry(result: ResultAPI)
    }

    interface AuthV4ShowDeviceManagementListener {
        fun onAuthV4ShowDeviceManagement(result: ResultAPI)
    }

    interface AuthV4ShowProfileListener {
        fun onAuthV4ShowProfile(result: ResultAPI)
    }

    interface AuthV4ShowTermsListener {
        fun onAuthV4ShowTerms(result: ResultAPI)
    }

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda. signIn, signInWithAuthKey,
     * selectConflict, showSignIn and showConflictSelection all report through it.
     */
    fun interface AuthV4SignInListener {
        fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?)
    }

    /**
     * signOut and playerDelete both report through this listener.
     */
    interface AuthV4SignOutListener {
        fun onAuthV4SignOut(result: ResultAPI)
    }

    /**
     * checkBlacklist and checkMaintenance share this callback. maintenanceInfo is nullable, so
     * check it before iterating.
     */
    interface AuthV4MaintenanceListener {
        fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?)
    }

    /**
     * value is the integer form of each action. findValue maps it back for 0 to 3 only.
     */
    enum class AuthV4MaintenanceActionType(val value: Int) {
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        /**
         * Decimal text of value, for example OPEN_URL gives "1" and UNDEFINED gives "-1".
         */
        val stringValue: String
            get() = value.toString()

        companion object {
            @JvmStatic
            fun findValue(value: Int): AuthV4MaintenanceActionType? {
                // Every other number returns null, including -1. For example, findValue(3) gives
                // DONE and findValue(-1) gives null, so UNDEFINED is never produced here and
                // callers must supply their own fallback.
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

    /**
     * One additional button on a maintenance notice, pairing an action with its url and button
     * label. Instances are collected in AuthV4MaintenanceInfo.exButtons.
     */
    class AuthV4MaintenanceExtraButton(
        var action: AuthV4MaintenanceActionType,
        var url: String,
        var button: String
    )

    /**
     * The three constructors fill different subsets of fields. Whatever a constructor skips keeps
     * its default: type 0, customerButton and customerLink as "", and exButtons as null. Every
     * field is var, so receivers may change the values after construction.
     */
    open class AuthV4MaintenanceInfo : DataModel {
        var type: Int = 0
        var title: String
        var message: String
        var button: String
        var action: AuthV4MaintenanceActionType
        var url: String
        var remainingTime: Int
        var startDate: String
        var endDate: String
        /**
         * Only the second constructor sets the customer fields. Instances built through the other
         * two keep "" here.
         */
        var customerButton: String = ""
        var customerLink: String = ""
        /**
         * Non-null only when the third constructor was used, so readers must null-check before
         * iterating.
         */
        var exButtons: List<AuthV4MaintenanceExtraButton>? = null

        constructor(
            type: Int,
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String
        ) {
            this.type = type
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
        }

        /**
         * This constructor has no type parameter, so type stays at its initializer 0, and
         * exButtons stays null.
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String,
            customerButton: String,
            customerLink: String
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
            this.customerButton = customerButton
            this.customerLink = customerLink
        }

        /**
         * This constructor leaves customerButton and customerLink at "".
         */
        constructor(
            type: Int,
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String,
            exButtons: List<AuthV4MaintenanceExtraButton>
        ) {
            this.type = type
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
            this.exButtons = exButtons
        }

        /**
         * Prints one field per line in declaration order up to customerLink. The exButtons list is
         * not part of this text.
         */
        override fun toString(): String {
            return "AuthV4MaintenanceInfo: \n" +
                    "    type: " + type + "\n" +
                    "    title: " + title + "\n" +
                    "    message: " + message + "\n" +
                    "    button: " + button + "\n" +
                    "    action: " + action + "\n" +
                    "    url: " + url + "\n" +
                    "    remainingTime: " + remainingTime + "\n" +
                    "    startDate: " + startDate + "\n" +
                    "    endDate: " + endDate + "\n" +
                    "    customerButton: " + customerButton + "\n" +
                    "    customerLink: " + customerLink + "\n" +
                    "\n"
        }
    }

    /**
     * Static Method
     */

    /**
     * Alert Popup Setup
     */
    @JvmStatic
    fun checkBlacklist(isShow: Boolean, listener: AuthV4MaintenanceListener?) {
        // %b renders isShow as true or false. The listener appears through its own toString.
        LoggerImpl.apiCalledLog(TAG, String.format("isShow = %b, listener = %s", isShow, listener))
        AuthV4Impl.checkBlacklist(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Alert Popup Setup
     */
    @JvmStatic
    fun checkMaintenance(isShow: Boolean, listener: AuthV4MaintenanceListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("isShow = %b, listener = %s", isShow, listener))
        AuthV4Impl.checkMaintenance(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 1. Get Information of Provider sign in the device.
     */
    @JvmStatic
    fun checkProvider(providerType: ProviderType?, listener: AuthV4CheckProviderListener?) {
        // The message is built by string interpolation before String.format receives it.
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = $providerType, listener = $listener"))
        AuthV4Impl.checkProvider(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-4. Directly Calling Connect for a Provider
     *
     * @see AuthV4.checkProvider
     * @see AuthV4.connectWithAuthKey
     */
    @JvmStatic
    fun connect(providerType: ProviderType?, listener: AuthV4ConnectListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = $providerType, listener = $listener"))
        AuthV4Impl.connect(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-5. Connect with Provider Authentication Key
     *
     * @see AuthV4.checkProvider
     * @see AuthV4.connect
     */
    @JvmStatic
    fun connectWithAuthKey(authKey: String?, listener: AuthV4ConnectListener?) {
        // Only the listener is written to the log. The authKey goes to AuthV4Impl without
        // appearing in the log.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = $listener"))
        AuthV4Impl.connectWithAuthKey(authKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-8. Disconnect the Corresponding Provider
     *
     * @see AuthV4.signOut
     */
    @JvmStatic
    fun disconnect(providerType: ProviderType?, listener: AuthV4DisconnectListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = $providerType, listener = $listener"))
        AuthV4Impl.disconnect(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-8. Disconnect the Corresponding Provider
     *
     * @see AuthV4.signOut
     */
    @JvmStatic
    fun disconnectWithName(providerName: String?, listener: AuthV4DisconnectListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("providerName = $providerName, listener = $listener"))
        // Passes the provider name as a String to AuthV4Impl.disconnect, so a provider can be
        // named directly instead of through the ProviderType enum.
        AuthV4Impl.disconnect(providerName, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Get HiveTalkPlus Login Token
     */
    @JvmStatic
    fun getHiveTalkPlusLoginToken(listener: AuthV4GetHiveTalkPlusLoginTokenListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.getHiveTalkPlusLoginToken(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Returns the provider list connected to the device.
     *
     * @return ProviderType list
     */
    @JvmStatic
    fun getIdpList(): List<ProviderType> {
        LoggerImpl.apiCalledLog(TAG, "")
        // Reads AuthV4Impl.idpList and returns it as is. Helper.getIdpList wraps this call in a
        // copy.
        val result = AuthV4Impl.idpList
        LoggerImpl.apiReturnLog(TAG, "getIDPList")
        return result
    }

    /**
     * 2. Get PlayerInfo of the Player logged in
     */
    @JvmStatic
    fun getPlayerInfo(): PlayerInfo? {
        LoggerImpl.apiCalledLog(TAG, "")
        // Null when AuthV4Impl holds no player, and then both log lines show "null" for the id.
        val playerInfo: PlayerInfo? = AuthV4Impl.playerInfo
        // Only the playerId is logged, not the rest of the PlayerInfo.
        LoggerImpl.iL(TAG, "PlayerInfo : ${playerInfo?.playerId}")
        LoggerImpl.apiReturnLog(TAG, "getPlayerInfo : ${playerInfo?.playerId}")
        return playerInfo
    }

    /**
     * 7. Get Player Profile Information
     *
     * @param playerIdList
     */
    @JvmStatic
    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4GetProfileListener?) {
        // The id list is forwarded unchanged and, being nullable, may be null. It is not included
        // in the log line.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.getProfile(playerIdList, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Get Provider Friends List
     */
    @JvmStatic
    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4ProviderFriendsListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.getProviderFriendsList(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Check if the Player logged in last time
     * has auto sign-in setup
     *
     * @return true - auto sign-in
     */
    @JvmStatic
    fun isAutoSignIn(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        // Reads AuthV4Impl.isAutoSignIn at call time and logs the value before returning it.
        val result = AuthV4Impl.isAutoSignIn
        LoggerImpl.apiReturnLog(TAG, "isAutoSignIn : $result")
        return result
    }

    /**
     * 4-11. Delete Player Account
     *
     * @see AuthV4.selectConflict
     * @see AuthV4.showConflictSelection
     */
    @JvmStatic
    fun playerDelete(listener: AuthV4SignOutListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.playerDelete(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Reset Player Agreement
     */
    @JvmStatic
    fun resetAgreement() {
        LoggerImpl.apiCalledLog(TAG, "")
        AuthV4Impl.resetAgreement()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Resolve All Conflict Issues with Currently Logged in Provider
     *
     * @see AuthV4.selectConflict
     * @see AuthV4.showConflictSelection
     */
    @JvmStatic
    fun resolveConflict(listener: AuthV4ResolveConflictListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.resolveConflict(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-9. Select Conflict Accounts
     *
     * @see AuthV4.resolveConflict
     * @see AuthV4.showConflictSelection
     */
    @JvmStatic
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4SignInListener?) {
        // The selected id is a Long formatted through %s, so the log shows its decimal digits.
        LoggerImpl.apiCalledLog(TAG, String.format("PlayerInfo = %s, listener = %s", selectedPlayerId, listener))
        AuthV4Impl.selectConflict(selectedPlayerId, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Set Facebook Read Permission for Running Application
     * If it needed additional permission setting,
     * Should set the facebook permission here
     *
     * @param permission
     */
    @JvmStatic
    fun setFacebookPermission(permission: List<String>) {
        LoggerImpl.apiCalledLog(TAG, "")
        // The permission list itself is not logged, only the call and return markers.
        AuthV4Impl.setFacebookPermission(permission)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Listener for Changes in Provider Status of Device. Implement this
     * and then make this class as Listener.
     *
     * @param listener
     */
    @JvmStatic
    fun setProviderChangedListener(listener: AuthV4CheckProviderListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.setProviderChangedListener(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Set up the AuthV4 module
     */
    @JvmStatic
    fun setup(listener: AuthV4SetupListener?) {
        // Forwards the listener to AuthV4Impl.setup. Auto sign-in state, did and provider list
        // arrive later through AuthV4SetupListener.
        AuthV4Impl.setup(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Adult Confirm Popup
     */
    @JvmStatic
    fun showAdultConfirm(listener: AuthV4AdultConfirmListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showAdultConfirm(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }


    /**
     * Chatbot Inquiry Popup
     */
    @JvmStatic
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4ShowChatbotInquiryListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // additionalInfo is forwarded unchanged but is not part of the log line.
        AuthV4Impl.showChatbotInquiry(additionalInfo, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-10. Select account when playerId and devices are different.
     *
     * @see AuthV4.resolveConflict
     * @see AuthV4.selectConflict
     */
    @JvmStatic
    fun showConflictSelection(
        currentPlayerData: Map<String, Any>?,
        conflictPlayerData: Map<String, Any>?,
        listener: AuthV4SignInListener?
    ) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Both player maps are passed through unchanged and may be null.
        AuthV4Impl.showConflictSelection(currentPlayerData, conflictPlayerData, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Device Management
     */
    @JvmStatic
    fun showDeviceManagement(listener: AuthV4ShowDeviceManagementListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showDeviceManagement(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Show 1:1 Inquiry
     */
    @JvmStatic
    fun showInquiry(listener: AuthV4ShowInquiryListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showInquiry(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Show MyInquiry
     */
    @JvmStatic
    fun showMyInquiry(listener: AuthV4ShowMyInquiryListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showMyInquiry(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Show Player Profile
     */
    @JvmStatic
    fun showProfile(playerId: Long, listener: AuthV4ShowProfileListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("playerId = %s, listener = %s", playerId, listener))
        AuthV4Impl.showProfile(playerId, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 5-1. Execute Default Sign-In Popup
     */
    @JvmStatic
    fun showSignIn(listener: AuthV4SignInListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showSignIn(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * HIVE Platform Terms
     */
    @JvmStatic
    fun showTerms(listener: AuthV4ShowTermsListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showTerms(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-3. Sign in with the given ProviderType
     *
     * @see AuthV4.checkProvider
     */
    @JvmStatic
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) {
        // Logs providerType.value, for example "GOOGLE" for GOOGLE. The parameter is non-null, so
        // no null case arises here.
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.value, listener))
        AuthV4Impl.signIn(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Sign-in with Provider Authentication Key.
     *
     * @see AuthV4.checkProvider
     */
    @JvmStatic
    fun signInWithAuthKey(authKey: String?, listener: AuthV4SignInListener?) {
        // the auth key is a credential, so only whether it is set is logged
        LoggerImpl.apiCalledLog(TAG, String.format("authKey = %s, listener = %s", authKey?.let { "****" }, listener))
        // With a non-null key the log shows "****", and with a null key it shows "null". The real
        // key is forwarded unchanged.
        AuthV4Impl.signInWithAuthKey(authKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 4-7. Sign-out
     *
     * @see AuthV4.disconnect
     */
    @JvmStatic
    fun signOut(listener: AuthV4SignOutListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.signOut(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    fun getAgeGateU13(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        val result = com.galvivo.core.Configuration.ageGateU13
        LoggerImpl.apiReturnLog(TAG, "getAgeGateU13 : $result")
        return result
    }

    /**
     * Request the data for the permission view.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun requestPermissionViewData(
        listener: Permission.PermissionViewDataListener
    ) {
        // The @Throws annotation above only declares PackageManager.NameNotFoundException for Java
        // callers. Kotlin callers are not forced to catch it.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.requestPermissionViewData(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * value is the string key used by getProviderType, and index is a separate number. The indices
     * are not contiguous (for example 5, 11 and 13 are absent), so index must not be treated as
     * ordinal or used as a position in values().
     */
    enum class ProviderType(val value: String, val index: Int) : Serializable {
        GUEST("GUEST", 0), HIVE("HIVE", 1), FACEBOOK("FACEBOOK", 2), GOOGLE("GOOGLE", 3), QQ("QQ", 4), VK(
            "VK",
            6
        ),
        WECHAT("WECHAT", 7), APPLE("APPLE", 8), SIGNIN_APPLE("SIGNIN_APPLE", 9), LINE("LINE", 10), WEVERSE(
            "WEVERSE",
            12
        ),
        GOOGLE_PLAY_GAMES("GOOGLE_PLAY_GAMES", 14), HUAWEI("HUAWEI", 15), STEAM("STEAM", 18), CUSTOM(
            "CUSTOM",
            98
        ),
        AUTO("AUTO", 99);

        companion object {
            /**
             * Filled once in init with every constant keyed by its value string. Since value
             * equals the constant name, the keys are the names.
             */
            private val map = HashMap<String, ProviderType>()

            init {
                for (type in values()) {
                    map[type.value] = type
                }
            }

            @JvmStatic
            fun getProviderType(key: String): ProviderType? {
                return map[key]
            }
        }
    }

    /**
     * Open so that PlayerInfo can extend it. The no-arg constructor gives playerId 0 and empty
     * name and image URL.
     */
    open class ProfileInfo : DataModel, Serializable {
        var playerId: Long = 0
        var playerName: String
        var playerImageUrl: String

        constructor() {
            playerName = ""
            playerImageUrl = ""
        }

        constructor(playerId: Long, playerName: String, playerImageUrl: String) {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
        }

        /**
         * Uses the runtime class name, so subclasses that keep this method print their own name.
         * PlayerInfo overrides it.
         */
        override fun toString(): String {
            return (javaClass.simpleName + " =\n" +
                    "    playerId: " + playerId + "\n" +
                    "    playerName: " + playerName + "\n" +
                    "    playerImageUrl: " + playerImageUrl + "\n\n")
        }

        companion object {
            /**
             * Pins the Java serialization version of this class. Changing it makes previously
             * serialized instances fail to load.
             */
            private const val serialVersionUID = 4839752348329L
        }
    }

    /**
     * Describes one identity provider linked to a player. providerEmail is always "" right after
     * either constructor, because neither takes an email.
     */
    class ProviderInfo : DataModel, Serializable {
        var providerName: String
        var providerUserId: String
        var providerEmail: String
        var providerType: ProviderType
        var providerAppId: String?

        @JvmOverloads
        constructor(providerType: ProviderType, providerUserId: String = "", providerAppId: String? = null) {
            // @JvmOverloads gives Java callers versions taking type only, type plus user id, or
            // all three. providerName always ends up as providerType.value, for example FACEBOOK
            // gives "FACEBOOK".
            providerName = ""
            this.providerUserId = ""
            providerEmail = ""
            providerName = providerType.value
            this.providerType = providerType
            this.providerUserId = providerUserId
            this.providerAppId = providerAppId
        }

        /**
         * Support Custom Provider
         */
        @JvmOverloads
        constructor(providerName: String, providerUserId: String, providerAppId: String? = null) {
            // The name is kept exactly as given while the type is looked up. "LINE" gives type
            // LINE, and "myIdp" gives type CUSTOM with providerName still "myIdp", so custom
            // providers are told apart by name.
            this.providerUserId = ""
            providerEmail = ""
            this.providerName = providerName
            providerType = ProviderType.getProviderType(providerName) ?: ProviderType.CUSTOM
            this.providerUserId = providerUserId
            this.providerAppId = providerAppId
        }

        /**
         * Starts with a newline so it reads as an indented block when PlayerInfo.toString appends
         * it after a key.
         */
        override fun toString(): String {
            return ("\n" +
                    "      providerName: " + providerName + "\n" +
                    "      providerType: " + providerType + "\n" +
                    "      providerUserId: " + providerUserId + "\n" +
                    "      providerAppId: " + providerAppId + "\n" +
                    "      providerEmail: " + providerEmail + "\n")
        }

        companion object {
            /**
             * Pins the serialization version of ProviderInfo, which is serialized along with the
             * PlayerInfo maps that hold it.
             */
            private const val serialVersionUID = 9834592837492L
        }
    }

    /**
     * Adds the session token, did and two provider maps to the profile fields. Built-in providers
     * are keyed by ProviderType and custom ones by provider name.
     */
    class PlayerInfo : ProfileInfo, Serializable {
        var playerToken: String = ""

        var did: String = ""
        var providerInfoData = HashMap<ProviderType, ProviderInfo>()
        var customProviderInfoData = HashMap<String, ProviderInfo>()

        /**
         * Leaves playerId 0, empty strings and two empty maps, so a new instance counts as a
         * guest.
         */
        constructor()
        constructor(
            playerId: Long, playerName: String, playerImageUrl: String, playerToken: String,
            did: String, providerInfoData: HashMap<ProviderType, ProviderInfo>
        ) {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
            this.playerToken = playerToken
            this.did = did
            // Stores the caller's map itself rather than a copy, so later changes through either
            // reference show in both.
            this.providerInfoData = providerInfoData
        }

        constructor(
            playerId: Long, playerName: String, playerImageUrl: String, playerToken: String,
            did: String, providerInfoData: HashMap<ProviderType, ProviderInfo>,
            customProviderInfoData: HashMap<String, ProviderInfo>
        ) {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
            this.playerToken = playerToken
            this.did = did
            this.providerInfoData = providerInfoData
            this.customProviderInfoData = customProviderInfoData
        }

        /**
         * True only when both maps are empty. A player linked only to a custom provider, such as
         * "myIdp", is not a guest.
         */
        val isGuest: Boolean
            get() = !(providerInfoData.isNotEmpty() || customProviderInfoData.isNotEmpty())

        /**
         * Produces the string form that deserialize reads back, both through the Android helper.
         */
        fun serialize(): String {
            return Android.serialize(this)
        }

        override fun toString(): String {
            val sb = StringBuilder().apply {
                append(PlayerInfo::class.java.simpleName)
                append(" =\n")
                append("    playerId : ")
                append(playerId)
                append("\n")
                append("    playerName : ")
                append(playerName)
                append("\n")
                append("    playerImageUrl : ")
                append(playerImageUrl)
                append("\n")
                append("    playerToken : ")
                append(playerToken)
                append("\n")
                append("    did : ")
                append(did)
                append("\n")
                append("    providerInfoData : ")
                append("\n\n")
            }

            // Looks each key up again while iterating, and prints the ProviderInfo block after an
            // indented key name.
            for (key in providerInfoData.keys) {
                sb.append("    ").append(key).append(" : ").append(providerInfoData[key]).append("\n")
            }
            sb.append("    customProviderInfoData : ").append("\n\n")
            for (key in customProviderInfoData.keys) {
                sb.append("    ").append(key).append(" : ").append(customProviderInfoData[key]).append("\n")
            }

            return sb.toString()
        }

        companion object {
            private const val serialVersionUID = 3738492374234L

            /**
             * Returns null without calling Android.deserialize for null, "" or whitespace-only
             * input. It also returns null when deserialization throws any Exception or yields
             * something other than a PlayerInfo, so callers cannot tell these cases apart.
             */
            fun deserialize(hexString: String?): PlayerInfo? {
                if (hexString.isNullOrBlank()) return null

                return try {
                    val obj = Android.deserialize(hexString)
                    if (obj is PlayerInfo) obj else null
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    /**
     * Routes each helper call to a helper implementation chosen by getHelper. Like AuthV4, it
     * wraps every call in called and return log lines.
     */
    object Helper {
        /**
         * In an object, this::class is the object's class, so the tag is "Helper".
         */
        val TAG = this::class.java.simpleName

        /**
         * Collects game values into gameData, while getPlayerData attaches that map to playerData
         * under "game_data". ToJSONObject reads only playerData, so game data reaches the JSON
         * only after getPlayerData has been called at least once. After setGameData, getPlayerData
         * must be called again for the new map to replace the old one.
         */
        class ConflictSingleViewInfo(val playerId: Long) {

            private var playerData: MutableMap<String, Any> = mutableMapOf<String, Any>()
            private var gameData: MutableMap<String, Any> = mutableMapOf<String, Any>()

            fun setGameData(gameData: MutableMap<String, Any>) {
                // Keeps the caller's map itself, so later setValue calls write into that same map.
                this.gameData = gameData
            }

            fun setValue(key: String, value: String){
                gameData[key] = value
            }
            /**
             * Int values are stored as text, for example 5 becomes "5", so values added through
             * setValue are always strings.
             */
            fun setValue(key: String, value: Int){
                setValue(key, value.toString())
            }
            fun setValue(key: String, value: Double){
                // Doubles use Kotlin's toString, for example 2.5 becomes "2.5" and 1.0 becomes
                // "1.0".
                setValue(key, value.toString())
            }

            fun getPlayerData(): MutableMap<String, Any> {
                // Re-links the current gameData on every call. The returned map is the internal
                // one, so edits to it change this object.
                playerData["game_data"] = gameData
                return playerData
            }

            /**
             * Produces {"playerId": ..., "conflictSingleViewInfo": {...playerData entries}}. If
             * any put throws, runCatching returns an empty JSONObject with no playerId at all.
             */
            fun ToJSONObject(): JSONObject {
                return kotlin.runCatching {
                    JSONObject().apply {
                        put("playerId", playerId)
                        val conflictSingleViewInfo = JSONObject().apply {
                            playerData.keys.forEach { key ->
                                put(key, playerData[key])
                            }
                        }
                        put("conflictSingleViewInfo", conflictSingleViewInfo)
                    }
                }.getOrDefault(JSONObject())

            }
        }

        @JvmStatic
        fun getIdpList():ArrayList<ProviderType> {
            LoggerImpl.apiCalledLog(TAG, "")
            // Copies the list into a new ArrayList, so changing the result does not touch the list
            // AuthV4.getIdpList returned. The inner call writes its own pair of log lines too.
            val result: ArrayList<ProviderType> = ArrayList<ProviderType>(AuthV4.getIdpList())
            LoggerImpl.apiReturnLog(TAG, "getIDPList")
            return result
        }

        @JvmStatic
        fun signIn(listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            // Resolves the helper at call time. The listener may be null here, unlike most Helper
            // methods.
            getHelper().signIn(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun signOut(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().signOut(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun connect(providerType: ProviderType, listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().connect(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun disconnect(providerType: ProviderType, listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().disconnect(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun switchAccount(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().switchAccount(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun showAchievements(listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().showAchievements(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun showLeaderboard(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().showLeaderboard(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun achievementsIncrement(
            incrementalAchievementId: String, value: Int, listener: AuthV4HelperListener?
        ) {
            LoggerImpl.apiCalledLog(TAG, "$incrementalAchievementId, $value")
            // The id and value are logged before forwarding, and the listener may be null.
            getHelper().achievementsIncrement(incrementalAchievementId, value, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun achievementsUnlock(achievementId: String, listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            getHelper().achievementsUnlock(achievementId, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun achievementsReveal(achievementId: String, listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            getHelper().achievementsReveal(achievementId, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun leaderboardsSubmitScore(
            leaderboardId: String, score: Long, listener: AuthV4HelperListener?
        ) {
            LoggerImpl.apiCalledLog(TAG, leaderboardId)
            getHelper().leaderboardsSubmitScore(leaderboardId, score, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
            LoggerImpl.apiCalledLog(TAG, leaderboardId)
            // Delegates with a null listener, so no result is reported. One call writes two
            // called-and-returned log pairs: this method's and the three-argument overload's.
            leaderboardsSubmitScore(leaderboardId, score, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun achievementsUnlock(achievementId: String) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            // Same pattern: forwards with a null listener and logs twice.
            achievementsUnlock(achievementId, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun achievementsReveal(achievementId: String) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            achievementsReveal(achievementId, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
            LoggerImpl.apiCalledLog(TAG, "$incrementalAchievementId, $value")
            achievementsIncrement(incrementalAchievementId, value, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun resolveConflict(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().resolveConflict(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun showConflict(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().showConflict(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun showConflict(
            conflictData: ConflictSingleViewInfo,
            listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            // Passes the caller's ConflictSingleViewInfo as is. Its JSON carries game data only if
            // getPlayerData was called first.
            getHelper().showConflict(conflictData, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun syncAccount(providerType: ProviderType, listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().syncAccount(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun playerDelete(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().playerDelete(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * Reads Configuration.googleLegacySupport on every call rather than caching the choice, so
         * changing the flag switches which implementation later calls reach.
         */
        private fun getHelper(): AuthV4Helper {
            return if (com.galvivo.core.Configuration.googleLegacySupport) {
                AuthV4HelperLegacy
            } else {
                AuthV4HelperPlayGames
            }
        }


        /**
         * Single callback shared by all Helper operations. playerInfo is nullable, so handle
         * results that carry no player.
         */
        interface AuthV4HelperListener {
            fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?)
        }
    }

}
