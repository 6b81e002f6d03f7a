package com.galvivo

import org.json.JSONObject

/**
 * The outcome of an SDK call, handed to every listener.
 *
 * [errorCode] is the broad class of the outcome: 0 success (some successes still carry a
 * [code] that asks for follow-up, such as [Code.RefundUser]), -1 invalid parameter or failed
 * parsing, -2 not supported, -3 already in progress, -5 network error, -6 cancelled, -7 not
 * initialized, -8 bad server response, -9 need sign-in or invalid session, -12 blacklisted,
 * -13 module missing, -17 the app has to exit, -99 unknown. [code] names the exact case.
 */
class ResultAPI @JvmOverloads constructor(
    val errorCode: Int,
    val code: Code,
    message: String? = null,
) {
    /** A success. */
    constructor() : this(0, Code.Success)

    /** A result whose broad class follows from code: 0 for [Code.Success], else [RESULT_FAILED]. */
    constructor(code: Code, message: String?) : this(if (code == Code.Success) 0 else RESULT_FAILED, code, message)

    val message: String = message ?: ""

    val errorMessage: String
        get() = message

    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean
        get() = errorCode == 0

    val isFailure: Boolean
        get() = !isSuccess

    fun isSuccess(): Boolean = isSuccess

    /**
     * True for the codes after which the game has to close (their names end in "_DoExit").
     */
    fun needExit(): Boolean = code.name.endsWith("_DoExit")

    /**
     * True for a successful setup after which the platform's own features stay off
     * ([Code.AuthV4PlatformBlock]).
     */
    fun isPlatformBlock(): Boolean = isSuccess && code == Code.AuthV4PlatformBlock

    fun toJson(): JSONObject = JSONObject().apply {
        put("errorCode", errorCode)
        put("code", code.value)
        put("codeName", code.name)
        put("message", message)
    }

    override fun toString(): String = "ResultAPI(errorCode=$errorCode, code=${code.name}(${code.value}), message=$message)"

    /**
     * Each case has its own number; the numbers are grouped by area (Common 100, Network 200,
     * Auth 1000, AuthV4 2000, IAPV4 3000, Promotion 4000, Social 5000, DataStore 6000).
     */
    enum class Code(val value: Int) {
        Success(0),

        // Common
        CommonLibraryMissing(100),
        CommonUnknown(101),

        // Network
        NetworkErrorInvaildHashKey(200),

        // Auth (v1)
        AuthAgreementFail_DoExit(1000),
        AuthCanceled(1001),
        AuthHIVESocialLoginCancelled(1002),
        AuthInProgressRequestPermissionViewData(1003),
        AuthInvalidAccountSession(1004),
        AuthInvalidGuestSession(1005),
        AuthInvalidSelectedAccountURL(1006),
        AuthInvalidServerResponse(1007),
        AuthInvalidUser(1008),
        AuthJsonException(1009),
        AuthNetworkErrorGuestLogin(1010),
        AuthNetworkErrorLoginCenterLogin(1011),
        AuthNetworkErrorLoginCenterSignOut(1012),
        AuthNetworkErrorProcessLoginType(1013),
        AuthNetworkErrorRequestAdultConfirm(1014),
        AuthNetworkErrorRequestUpdate(1015),
        AuthNetworkErrorShowLoginSelection(1016),
        AuthServerResponseNotSuccessful(1017),
        AuthSkipPermissionView(1018),
        AuthUserCanceled(1019),
        AuthUserInBlacklist(1020),
        AuthUserInBlacklistActionDefault_DoExit(1021),
        AuthUserInBlacklistActionDone(1022),
        AuthUserInBlacklistActionExit_DoExit(1023),
        AuthUserInBlacklistActionOpenURL_DoExit(1024),
        AuthUserInBlacklistTimeover_DoExit(1025),
        RefundUser(1026),
        AuthNotInitialized(1027),
        AuthInProgress(1028),
        AuthInvalidParam(1029),
        AuthNetworkErrorMaintenance(1030),

        // AuthV4
        AuthV4AlreadyAuthorized(2000),
        AuthV4AppleCancel(2001),
        AuthV4CancelDialog(2002),
        AuthV4ConflictPlayer(2003),
        AuthV4ConflictPlayerHandlingFail(2004),
        AuthV4FailedGetPlayerFriends(2005),
        AuthV4HIVECancel(2006),
        AuthV4HelperImplifiedLoginFail(2007),
        AuthV4InProgress(2008),
        AuthV4InProgressSetup(2009),
        AuthV4InvalidConfigurationXml(2010),
        AuthV4InvalidConflictInfo(2011),
        AuthV4InvalidParam(2012),
        AuthV4InvalidParamDid(2013),
        AuthV4InvalidParamPlayerID(2014),
        AuthV4InvalidPlayeridList(2015),
        AuthV4InvalidProviderType(2016),
        AuthV4InvalidResponseData(2017),
        AuthV4InvalidSavedPlayerInfo(2018),
        AuthV4InvalidSession(2019),
        AuthV4JsonException(2020),
        AuthV4MaintenanceActionDefault_DoExit(2021),
        AuthV4MaintenanceActionDone(2022),
        AuthV4MaintenanceActionExit_DoExit(2023),
        AuthV4MaintenanceActionOpenURL_DoExit(2024),
        AuthV4MaintenanceTimeover_DoExit(2025),
        AuthV4NeedSignIn(2026),
        AuthV4NetworkError(2027),
        AuthV4NotInitialized(2028),
        AuthV4NotSupportedProviderType(2029),
        AuthV4PlatformBlock(2030),
        AuthV4PlayerChange(2031),
        AuthV4PlayerResolved(2032),
        AuthV4ProviderAlreadyConnected(2033),
        AuthV4ProviderAlreadyDisconnected(2034),
        AuthV4ProviderLoginError(2035),
        AuthV4ProviderMissingKey(2036),
        AuthV4ProviderNotConnected(2037),
        AuthV4ProviderNotSupportGetFriends(2038),
        AuthV4ResponseFailProviderUserID(2039),
        AuthV4ServiceShutdown(2040),
        AuthV4SessionExist(2041),
        AuthV4SessionNotExist(2042),
        AuthV4SkipPermissionView(2043),
        AuthV4UserInBlacklist(2044),
        AuthV4WebviewDialogError(2045),
        RealNameVerification(2046),

        // AuthV4 Google
        AuthV4GoogleNeedSignIn(2500),
        AuthV4GoogleNotSupported(2501),
        AuthV4GoogleResponseFailAchievementsIncrement(2502),
        AuthV4GoogleResponseFailAchievementsReveal(2503),
        AuthV4GoogleResponseFailAchievementsUnlock(2504),
        AuthV4GoogleResponseFailLeaderboardsSubmitScore(2505),
        AuthV4GoogleResponseFailLogin(2506),
        AuthV4GoogleResponseFailLogout(2507),
        AuthV4GoogleResponseFailPGSGetPlayerId(2508),
        AuthV4GoogleResponseFailShowAchievements(2509),
        AuthV4GoogleResponseFailShowLeaderboards(2510),

        // AuthV4 Weverse
        AuthV4WeverseInProgressLoginLogout(2700),
        AuthV4WeverseLoginCancel(2701),
        AuthV4WeverseNotSupported(2702),

        // IAPV4
        IAPV4CancelPayment(3000),
        IAPV4EmptyParamMarketPID(3001),
        IAPV4FailMarketConnect(3002),
        IAPV4FailPayment(3003),
        IAPV4FailToRestore(3004),
        IAPV4InProgressPurchasing(3005),
        IAPV4InProgressRestoring(3006),
        IAPV4NeedRestore(3007),
        IAPV4NotSupportedMarket(3008),
        IAPV4NothingToRestore(3009),
        IAPV4PlayStoreFinishFail(3010),
        IAPV4PlayStorePending(3011),
        IAPV4PlayStoreQueryInventoryFail(3012),
        IAPV4PlayStoreSetupFail(3013),
        IAPV4ProductInfoJsonException(3014),
        IAPV4NetworkError(3015),
        IAPV4ResponseError(3016),
        IAPV4NotInitialized(3017),

        // Promotion
        PromotionInvalidResponseData(4000),
        PromotionAlreadyShowing(4001),
        PromotionNetworkError(4002),
        PromotionNoData(4003),
        PromotionNotInitialized(4004),
        PromotionShareFailed(4005),

        // Social
        SocialInvalidParam(5000),
        SocialNeedSignIn(5001),
        SocialProviderNotInitialized(5002),

        // Social HIVE
        SocialHIVEInvalidParamGetProfiles(5100),
        SocialHIVEInvalidParamSendInvitationMessage(5101),
        SocialHIVEInvalidParamSendMessage(5102),
        SocialHIVEInvalidSession(5103),
        SocialHIVENetworkErrorDeviceRegistered(5104),
        SocialHIVENetworkErrorFriendsReceiveList(5105),
        SocialHIVENetworkErrorFriendsRejectRequest(5106),
        SocialHIVENetworkErrorFriendsRequest(5107),
        SocialHIVENetworkErrorGetFriends(5108),
        SocialHIVENetworkErrorGuestAuth(5109),
        SocialHIVENetworkErrorGuestGenerate(5110),
        SocialHIVENetworkErrorGuestKey(5111),
        SocialHIVENetworkErrorGuestLogin(5112),
        SocialHIVENetworkErrorGuestStatusSaveData(5113),
        SocialHIVENetworkErrorMessageNotiCount(5114),
        SocialHIVENetworkErrorSaveDataDelete(5115),
        SocialHIVENetworkErrorSaveDataDownload(5116),
        SocialHIVENetworkErrorSaveDataUpload(5117),
        SocialHIVENetworkErrorSendInvitationMessage(5118),
        SocialHIVENetworkErrorSendMessage(5119),
        SocialHIVENetworkErrorUploadImage(5120),
        SocialHIVENetworkErrorUserMeNotification(5121),
        SocialHIVENetworkErrorWallWrite(5122),
        SocialHIVENotInitialized(5123),
        SocialHIVEResponseFail(5124),
        SocialHIVEResponseFailGetBadgeInfo(5125),
        SocialHIVEResponseFailGetFriends(5126),
        SocialHIVEResponseFailGetMyProfile(5127),
        SocialHIVEResponseFailGetProfiles(5128),
        SocialHIVEResponseFailSendMessage(5129),
        SocialHIVEResponseFailSetMyProfile(5130),
        SocialHIVESocialDialogClosed(5131),

        // Social Google
        SocialGoogleCancelConnect(5500),
        SocialGoogleResponseFailConnect(5501),

        // DataStore
        DataStoreDisabled(6000),
        DataStoreGameIsBeingInspected(6001),
        DataStoreInvalidParam(6002),
        DataStoreNeedSignIn(6003),
        DataStoreNotExistColumn(6004),
        DataStoreNotExistKey(6005),
        DataStoreNotExistPublicKey(6006),
        DataStoreNotInitialized(6007),
        DataStoreResponseError(6008);
    }

    companion object {
        /** The broad failure class for results that need no more specific one. */
        const val RESULT_FAILED = -1
    }
}
