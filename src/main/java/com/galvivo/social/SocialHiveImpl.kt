/*
 * Implements the social features as one object: asyncRequest routes string sub-paths to handlers,
 * and further methods cover friends, messages, profiles, save data, guest accounts and web
 * dialogs. Most entry points first check AuthImpl.isInitialize(); on failure they report -7
 * through the listener and return -9, otherwise they pass the work to HiveGraph with a callback
 * that adapts the result for the caller's listener and return 0. Methods that take vids turn them
 * into uids through HiveUserCache and then AuthNetwork.LoginCenter on a new Thread, because those
 * lookups block. Dialog methods launch HiveUiActivity on HiveActivity.recentActivity, and the four
 * hub dialogs share the isAuthHubInProgress gate.
 */
package com.galvivo.social

import android.content.Intent
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialHive.FriendType
import com.galvivo.SocialHive.FriendsFacebookRequestParam
import com.galvivo.SocialHive.FriendsReceiveListParam
import com.galvivo.SocialHive.FriendsRejectRequestParam
import com.galvivo.SocialHive.FriendsRequestParam
import com.galvivo.SocialHive.GetFriendsParam
import com.galvivo.SocialHive.GetVidListener
import com.galvivo.SocialHive.GuestAuthParam
import com.galvivo.SocialHive.GuestGenerateParam
import com.galvivo.SocialHive.GuestLoginParam
import com.galvivo.SocialHive.GuestStatusSaveDataParam
import com.galvivo.SocialHive.MessageContent
import com.galvivo.SocialHive.UploadImageParam
import com.galvivo.SocialHive.UploadSaveDataParam
import com.galvivo.SocialHive.WallWriteParam
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthNetwork
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.HiveUiActivity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object SocialHiveImpl: HiveSocial {
    /**
     * Default page length for getPagedUidList, so page n covers indexes n*300 through n*300+299
     * unless a caller passes another size.
     */
    private const val PROFILE_LIST_PAGE_SIZE = 300
    /**
     * Busy flag shared by guestAcquireUid, guestBind, logoutHub and authHub. Each of them sets it
     * to true before launching its dialog and refuses with -8 while it is set. Nothing in this
     * object sets it back to false, so whatever code ends the dialog has to clear it, or later hub
     * calls keep returning -8.
     */
    internal var isAuthHubInProgress = false
    /**
     * Set by setAuthDialogClear and read by getAuthDialogClear and authHub. While it is true,
     * authHub leaves the "hive_ui_clear_background" extra off its intent entirely.
     */
    internal var isClear = false
    /**
     * Cache of uid to vid, filled by sendMessageWithParam on its worker thread and read by
     * getVidFromUidWithMap from any thread. Every access is inside synchronized(uidToVid), because
     * HashMap is not thread-safe.
     */
    private val uidToVid: HashMap<String, String> = hashMapOf()
    /**
     * Written only by setGuestLoginButton and read only through the guestLoginButton getter, so
     * callers can read the value but not assign it directly.
     */
    private var isShowGuestLoginButton = false

    val guestLoginButton: Boolean
        get() = isShowGuestLoginButton

    /**
     * Routes a sub-path string to its handler and returns that handler's code: 0 when a request
     * was started, -9 when it was refused at once. Routes that need a body return -9 when jsonData
     * is null or when toDataModel or JSON access throws. In that case the listener is not called,
     * so the caller must act on the return value itself. Friend, invitation, message, profile and
     * user routes wrap the listener in an adapter built from subPath, which turns the typed result
     * back into this listener's form. Sub-paths that match nothing are sent to the generic
     * undefined-request call.
     */
    @SuppressWarnings("all")
    fun asyncRequest(subPath: String, jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        return when (subPath) {
            "social/connect" -> requestSocialConnect(jsonData, listener)
            "aca_login_play_games_service" -> requestAcaLoginPlayGamesService(jsonData, listener)
            "aca_login_play_games_service_set" -> requestAcaLoginPlayGamesServiceSet(jsonData, listener)
            "device/registered" -> getDeviceRegistered(listener)
            "friends" -> getFriendsEx(FriendType.ALL_GAME, friendsAllCallback(subPath, listener))
            "friends/game" -> getFriendsEx(FriendType.IN_GAME, friendsGameCallback(subPath, listener))
            "friends/other" -> getFriendsEx(FriendType.OUT_GAME, friendsOtherCallback(subPath, listener))
            "friends/request" -> {
                // The same shape repeats for each route that takes a body: null jsonData gives -9,
                // otherwise the body is parsed into a fresh param object and the handler's code is
                // returned. A parse exception is printed and gives -9.
                jsonData?.let {
                    val req = FriendsRequestParam()
                    try {
                        req.toDataModel(it)

                        requestFriends(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "friends/facebook" -> {
                jsonData?.let {
                    val req = FriendsFacebookRequestParam()
                    try {
                        req.toDataModel(it)

                        requestFriendsFacebook(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "friends/reject_request" -> {
                jsonData?.let {
                    val req = FriendsRejectRequestParam()
                    try {
                        req.toDataModel(it)

                        requestFriendsReject(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "friends/receive_list" -> {
                jsonData?.let {
                    val req = FriendsReceiveListParam()
                    try {
                        req.toDataModel(it)

                        requestFriendsReceiveList(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "guest/auth" -> {
                jsonData?.let {
                    val req = GuestAuthParam()
                    try {
                        req.toDataModel(it)
                        requestGuestAuth(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "guest/create" -> {
                // Takes no body, so jsonData is ignored even when present.
                requestGuestCreate(listener)
            }
            "guest/status_savedata" -> {
                jsonData?.let {
                    val req = GuestStatusSaveDataParam()
                    try {
                        req.toDataModel(it)
                        requestGuestStatusSaveData(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "message/get_invitations" -> {
                jsonData?.let {
                    val req = GetFriendsParam()
                    try {
                        req.toDataModel(it)
                        // getInvitations returns -9 itself when Auth is not initialized, so this
                        // branch can return -9 without any exception.
                        getInvitations(req, asyncInvitationsCallback(subPath, listener))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "message/noticount" -> {
                requestMessageNotiCount(listener)
            }
            "message/write" -> {
                jsonData?.let {
                    val req = MessageContent()
                    try {
                        req.toDataModel(it)
                        // Uses the uid-only path, which needs both uid and message to be non-blank
                        // and does no vid lookup, unlike the public sendMessageEx.
                        sendMessageExWithUid(req, messageWriteExCallback(subPath, listener))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "savedata/upload" -> {
                jsonData?.let {
                    val req = UploadSaveDataParam()
                    try {
                        req.toDataModel(it)
                        requestUploadSaveData(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "savedata/delete" -> {
                requestDeleteSaveData(listener)
            }
            "savedata/download" -> {
                requestDownloadSaveData(listener)
            }
            "user/me" -> getMyProfileEx(asyncMyProfileCallback(subPath, listener))
            "user/me/notifications" -> requestUserMeNotification(listener)
            "user/modify_info" -> {
                // The optString call returns a String even when the key is absent, so
                // has("comment") is the check that rejects a missing key. A present but blank
                // comment still reaches setMyProfileEx, which reports an error through the
                // listener and returns 0.
                return try {
                    jsonData?.let {
                        val comment = it.optString("comment")
                        if (it.has("comment") && comment != null) {
                            setMyProfileEx(comment, modifyInfoCallback(subPath, jsonData, listener))
                        } else {
                            -9
                        }
                    } ?: -9
                } catch (e: Exception) {
                    e.printStackTrace()
                    -9
                }
            }
            "users" -> {
                // "uid_list" must be a JSON array; getJSONArray throws on any other type, and the
                // catch then gives -9. Example: {"uid_list":["11","22"]} becomes the array
                // ["11","22"]. An empty array passes this branch, but requestUsersInfoWithUidList
                // then rejects it through the listener and returns -9.
                return try {
                    jsonData?.let {
                        if (it.has("uid_list")) {
                            val vidJsonArray = it.getJSONArray("uid_list")
                            val uidList = Array(vidJsonArray.length()) { "" }
                            for (i in 0 until vidJsonArray.length()) {
                                uidList[i] = vidJsonArray.optString(i)
                            }
                            requestUsersInfoWithUidList(uidList, usersCallback(subPath, listener))
                        } else {
                            -9
                        }
                    } ?: -9
                } catch (e: Exception) {
                    e.printStackTrace()
                    -9
                }
            }
            "wall/write" -> {
                jsonData?.let {
                    val req = WallWriteParam()
                    try {
                        req.toDataModel(it)
                        requestWallWrite(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "upload/image_with_json" -> {
                jsonData?.let {
                    val req = UploadImageParam()
                    try {
                        req.toDataModel(it)
                        requestUploadImage(req, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }
            "aca_user_quit_request" -> requestUserDelete(listener)
            else -> {
                // Sub-paths of the form "user/<number>", such as "user/1234", are fetched as
                // another user's profile. "user/abc" fails the numeric test and goes to the
                // undefined-request route. "user/me" never gets here because an earlier branch
                // matches it.
                if (isUserHubUidApi(subPath)) {
                    requestUserProfile(subPath, jsonData, userProfileCallback(subPath, listener))
                } else {
                    requestUndefinedRequest(subPath, listener)
                }
            }
        }
    }

    /**
     * Maps a dialog type to the web URL to open. Types not listed, MYINQUIRY among them, yield an
     * empty string. For MESSAGE with a vid, the uid comes from HiveUserCache or, on a cache miss,
     * from a blocking LoginCenter request, so this must not run on the main thread;
     * internalShowHiveDialog calls it from a worker thread.
     */
    private fun findShowHiveDialogUrl(hiveDialogType: SocialHive.HiveDialogType, vid: String): String {
        var url = ""
        when (hiveDialogType) {
            SocialHive.HiveDialogType.HOME -> url = UrlManager.SocialWeb.home
            SocialHive.HiveDialogType.INQUIRY, SocialHive.HiveDialogType.CHATBOT -> url = UrlManager.CustomerCenter.inquiry
            SocialHive.HiveDialogType.GAME -> url = UrlManager.SocialWeb.game
            SocialHive.HiveDialogType.USER -> url = UrlManager.SocialWeb.profile
            SocialHive.HiveDialogType.MESSAGE -> {
                val messageUrl = UrlManager.SocialFriendWeb.message
                if (vid.isNotBlank()) {
                    val hiveProfile = HiveUserCache.getProfileByVID(vid)
                    if (hiveProfile == null) {
                        // not cached: ask the login center for the uid of this vid
                        val response = AuthNetwork.LoginCenter.getUid(arrayListOf(vid)).request().response
                        // Only a successful reply with exactly one uid is used. Otherwise url
                        // stays empty and the plain message URL is chosen below.
                        if (response.isSuccess && response.uidList.size == 1) {
                            url = response.uidList[0]
                        }
                    } else {
                        hiveProfile.uid?.let { url = it }
                    }
                    // Example: uid "12345" gives "<message URL>/view/12345", while an empty uid
                    // falls back to the message URL alone.
                    url = if (url.isNotBlank()) "$messageUrl/view/$url" else messageUrl
                    LoggerImpl.i("SOCIAL_URL_TEST", url)
                } else {
                    url = messageUrl
                }
            }
            else -> {}
        }
        LoggerImpl.i("SOCIAL_URL_TEST", url)
        return url
    }

    /**
     * Writes profiles into jsonData and returns it, mutating the object the caller passed in. Any
     * type other than "friend" or "users" with at most one profile gets that profile's fields
     * written flat at the top level. Otherwise a "friend_list" (for "friend") or "user_list" (for
     * anything else) array is added. A null profileList returns jsonData untouched, and a null
     * jsonData makes every put a no-op, so null is returned.
     */
    internal fun getJSONFromProfileHive(type: String, jsonData: JSONObject?, profileList: ArrayList<SocialHive.ProfileHive>?): JSONObject? {
        LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive")
        profileList?.let {
            try {
                // With an empty list and a non-null jsonData, it[0] throws here; the catch only
                // prints the exception, so jsonData comes back unchanged.
                if (it.size <= 1 && (type != "friend" && type != "users")) {
                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, profileList size is 1")
                    jsonData?.put("uid", it[0].uid)
                    jsonData?.put("id", it[0].identifier)
                    jsonData?.put("name", it[0].userName)
                    jsonData?.put("fbid", it[0].facebookId)
                    jsonData?.put("googleplus_id", it[0].googleplusId)
                    jsonData?.put("sinaweibo_id", null)
                    jsonData?.put("email", it[0].email)
                    jsonData?.put("picture", it[0].profileImageUrl)
                    jsonData?.put("country", it[0].country)
                    jsonData?.put("birthday", it[0].birthday)
                    jsonData?.put("gender", it[0].gender)
                    jsonData?.put("cached", it[0].cached)
                    jsonData?.put("is_test_account", it[0].testAccount)
                    jsonData?.put("comment", it[0].comment)
                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, jsonData set")
                    return jsonData
                }

                LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, profileList size : ${it.size}")
                val jsonArr = JSONArray()
                // Friend entries carry a smaller set of fields plus four relation flags. All four
                // flags are first set to false, then at most one is switched to true from
                // relationRoute. Any other route leaves all four false.
                for (i in 0 until it.size) {
                    val jsonObject = JSONObject()
                    if (type == "friend") {
                        jsonObject.put("uid", it[i].uid)
                        jsonObject.put("id", it[i].identifier)
                        jsonObject.put("name", it[i].userName)
                        jsonObject.put("fbid", it[i].facebookId)
                        jsonObject.put("picture", it[i].profileImageUrl)
                        jsonObject.put("country", it[i].country)
                        jsonObject.put("game_friend", it[i].gameFriend)
                        jsonObject.put("is_test_account", it[i].testAccount)
                        jsonObject.put("is_facebook", false)
                        jsonObject.put("is_hive", false)
                        jsonObject.put("is_game", false)
                        jsonObject.put("is_contact", false)
                        when (it[i].relationRoute) {
                            SocialHive.HiveRelationRoute.HIVE -> jsonObject.put("is_hive", true)
                            SocialHive.HiveRelationRoute.FACEBOOK -> jsonObject.put("is_facebook", true)
                            SocialHive.HiveRelationRoute.GAME -> jsonObject.put("is_game", true)
                            SocialHive.HiveRelationRoute.CONTACT -> jsonObject.put("is_contact", true)
                            else -> {}
                        }
                    } else {
                        jsonObject.put("uid", it[i].uid)
                        jsonObject.put("id", it[i].identifier)
                        jsonObject.put("name", it[i].userName)
                        jsonObject.put("fbid", it[i].facebookId)
                        jsonObject.put("googleplus_id", it[i].googleplusId)
                        jsonObject.put("sinaweibo_id", null)
                        jsonObject.put("email", it[i].email)
                        jsonObject.put("picture", it[i].profileImageUrl)
                        jsonObject.put("country", it[i].country)
                        jsonObject.put("birthday", it[i].birthday)
                        jsonObject.put("gender", it[i].gender)
                        jsonObject.put("cached", it[i].cached)
                        jsonObject.put("is_test_account", it[i].testAccount)
                        jsonObject.put("comment", it[i].comment)
                    }
                    jsonArr.put(jsonObject)
                }
                LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, jsonArr set")
                // Example: type "users" with two profiles adds user_list holding two objects, each
                // with the full field set.
                if (type == "friend") {
                    jsonData?.put("friend_list", jsonArr)
                } else {
                    jsonData?.put("user_list", jsonArr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return jsonData
    }

    /**
     * Returns the slice of fullUidList for a zero-based page, with the end index clamped to the
     * last element. Example: with 650 uids and size 300, page 0 is 0..299, page 2 runs from 600 to
     * 649, which is 50 uids. Page 3 starts at 900 past the clamped end 649, so the range is empty
     * and an empty list comes back.
     */
    internal fun getPagedUidList(fullUidList: Array<String>, pageNum: Int, pageSize: Int = PROFILE_LIST_PAGE_SIZE): ArrayList<String> {
        LoggerImpl.i("[SocialHiveImpl] getPageUidList, fullUidList.size : ${fullUidList.size}")
        val startIndex = pageNum * pageSize
        var endIndex = (pageNum + 1) * pageSize - 1
        if (endIndex > fullUidList.size - 1) {
            endIndex = fullUidList.size - 1
        }
        val pagedUidList = ArrayList<String>()
        for (i in startIndex..endIndex) {
            pagedUidList.add(fullUidList[i])
            LoggerImpl.i("[SocialHiveImpl] getPageUidList, cnt : $i, uid : ${fullUidList[i]}")
        }
        LoggerImpl.i("[SocialHiveImpl] getPageUidList, pagedUidList.size : ${pagedUidList.size}")
        return pagedUidList
    }

    /**
     * Adds error_msg to jsonData, or to a new object when jsonData is null; the caller's object is
     * modified and returned. An existing error_code of 1801 is kept as it is. Otherwise
     * result.errorCode 0, -6 and -99 are written as 0, 2001 and 1100, and any other code leaves
     * error_code as it was, or absent. Example: errorCode -6 with an empty jsonData gives
     * {"error_msg":..., "error_code":2001}.
     */
    internal fun getSocialDialogResultJson(result: ResultAPI, jsonData: JSONObject?): JSONObject {
        LoggerImpl.i("getSocialDialogResultJson")
        val resultJson = jsonData ?: JSONObject()
        try {
            resultJson.put("error_msg", result.errorMessage)
            if (resultJson.has("error_code") && resultJson.optInt("error_code", -1) == 1801) {
                return resultJson
            }
            when (result.errorCode) {
                0 -> resultJson.put("error_code", 0)
                -6 -> resultJson.put("error_code", 2001)
                -99 -> resultJson.put("error_code", 1100)
            }
        } catch (e: Exception) {
            LoggerImpl.w("getSocialDialogResultJson, exception : $e")
        }
        return resultJson
    }

    /**
     * Only the exact string "message" gets the friend message URL. Anything else is appended to
     * the undefined-request base as it stands, for example "notice" gives that base followed by
     * "notice".
     */
    internal fun getUrlWithSubpath(subpath: String): String {
        if (subpath == "message") {
            return UrlManager.SocialFriendWeb.message
        }
        return UrlManager.SocialWeb.undefinedRequest + subpath
    }

    /**
     * Shared body of both public showHiveDialog overloads. Exactly one of resultListener or
     * dataListener is non-null depending on the overload, and both are invoked through safe calls
     * so either may be absent. Errors are reported synchronously. The URL lookup and the activity
     * launch run on a new Thread, because findShowHiveDialogUrl may block on the network.
     */
    private fun internalShowHiveDialog(
            hiveDialogType: SocialHive.HiveDialogType,
            vid: String,
            additionalInfo: String?,
            resultListener: SocialHive.ShowHiveDialogListener?,
            dataListener: SocialHive.ShowHiveDialogDataListener?
    ) {
        if (!AuthImpl.isInitialize()) {
            LoggerImpl.d("[SocialHiveImpl] Need Auth initialize first.")
            resultListener?.onShowHiveDialog(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""))
            dataListener?.onShowHiveDialogWithData(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        val peppermint = Property.INSTANCE.getValue(SocialKeys.PEPPERMINT)
        // Only MYINQUIRY requires a stored PEPPERMINT value. Other types open without one.
        if (hiveDialogType == SocialHive.HiveDialogType.MYINQUIRY && peppermint.isNullOrBlank()) {
            LoggerImpl.d("[SocialHiveImpl] Need account log in first.")
            resultListener?.onShowHiveDialog(ResultAPI(-9, ResultAPI.Code.SocialHIVEInvalidSession))
            dataListener?.onShowHiveDialogWithData(ResultAPI(-9, ResultAPI.Code.SocialHIVEInvalidSession), null)
            return
        }

        Thread(Runnable {
            val url = findShowHiveDialogUrl(hiveDialogType, vid)
            val intent = Intent()
            intent.putExtra("hive_ui_clear_background", true)
            intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)
            HiveUiActivity.launch(HiveActivity.recentActivity, intent, hiveDialogCallback(hiveDialogType, url, additionalInfo, resultListener, dataListener))
        }).start()
    }

    /**
     * Uses the same guard as most request helpers: report -7 through the listener, return -9, else
     * start the HiveGraph call and return 0; the result arrives later through the adapter
     * callback.
     */
    private fun requestMessageNotiCount(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.messageNotiCount(messageNotiCountCallback(listener))
        return 0
    }

    /**
     * Has no initialization check and no return code, so a caller learns of any failure only
     * through the badge callback.
     */
    fun getBadgeInfo(listener: SocialHive.SocialBadgeListener) {
        HiveGraph.messageNotiCount(badgeInfoCallback(listener))
    }

    /**
     * Also has no initialization check; it always returns 0 and leaves error reporting to
     * HiveGraph's callback.
     */
    private fun requestUndefinedRequest(subPath: String, listener: SocialHive.AsyncRequestListener): Int {
        HiveGraph.requestUndefinedRequest(subPath, undefinedRequestCallback(listener))
        return 0
    }

    private fun requestWallWrite(wallWriteParam: WallWriteParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.wallWrite(wallWriteParam, wallWriteCallback(listener))
        return 0
    }

    /**
     * No initialization check is made here, so this always returns 0.
     */
    private fun getDeviceRegistered(listener: SocialHive.AsyncRequestListener): Int {
        HiveGraph.requestDeviceRegistered(deviceRegisteredCallback(listener))
        return 0
    }

    private fun requestAcaLoginPlayGamesService(jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.requestAcaLoginPlayGamesService(jsonData, acaLoginPlayGamesCallback(listener))
        return 0
    }

    private fun requestAcaLoginPlayGamesServiceSet(jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.requestAcaLoginPlayGamesServiceSet(jsonData, acaLoginPlayGamesServiceSetCallback(listener))
        return 0
    }

    private fun requestFriendsFacebook(friendsFacebookRequestParam: FriendsFacebookRequestParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.friendsFacebookRequest(friendsFacebookRequestParam, friendsFacebookCallback(listener))
        return 0
    }

    private fun requestFriends(friendsRequestParam: FriendsRequestParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.friendsRequest(friendsRequestParam, friendsCallback(listener))
        return 0
    }

    /**
     * Requires uid; vid is never consulted here, so an invitation addressed only by vid is
     * rejected with -1. The invite flag is passed as true regardless of messageContent.invite.
     */
    fun sendInvitationMessage(messageContent: MessageContent, listener: SocialHive.SendMessageListener) {
        if (!AuthImpl.isInitialize()) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""))
            return
        }

        if (messageContent.uid.isBlank()) {
            listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendInvitationMessage, "You must input uid value."))
            return
        }
        HiveGraph.messageWrite(messageContent, true, invitationMessageCallback(listener))
    }

    /**
     * Accepts uid or vid, either one being enough. Both blank gives -1 through the listener and -9
     * as the return value. The lookup and the send happen asynchronously in sendMessageWithParam,
     * so 0 only means the work was started.
     */
    fun sendMessageEx(messageContent: MessageContent, listener: SocialHive.SendMessageListenerEx): Int {
        return if (!AuthImpl.isInitialize()) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            -9
        } else if (messageContent.uid.isBlank() && messageContent.vid.isBlank()) {
            listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid or vid must input."), null)
            -9
        } else {
            sendMessageWithParam(messageContent, listener)
            0
        }
    }

    /**
     * Needs both uid and message to be non-blank. A missing one reports -1 through the listener
     * and returns -9.
     */
    private fun sendMessageExWithUid(messageContent: MessageContent, listener: SocialHive.SendMessageListenerEx): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        if (messageContent.uid.isNotBlank() && messageContent.message.isNotBlank()) {
            sendMessageWithUidParam(messageContent, listener)
            return 0
        }
        listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid and text must input."), null)
        return -9
    }

    /**
     * Resolves addresses on a worker thread and rewrites messageContent.uid in place before
     * sending. A non-blank vid takes priority over uid. The vid branch keeps the server's uids
     * only when the counts match; on a mismatch nothing is kept, and the blank-uid check below
     * reports the error.
     */
    private fun sendMessageWithParam(messageContent: MessageContent, listener: SocialHive.SendMessageListenerEx) {
        Thread(Runnable {
            val uidList = ArrayList<String>()
            if (messageContent.vid.isNotBlank()) {
                val vidList = ArrayList<String>(messageContent.vid.split(","))
                val p = AuthNetwork.LoginCenter.getUid(vidList).request()
                if (!p.response.isSuccess) {
                    listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, ""), null)
                    return@Runnable
                }
                // All returned uids are kept, including empty ones or "0". Only the usable ones
                // are stored in uidToVid.
                if (p.response.uidList.size > 0 && p.response.uidList.size == vidList.size) {
                    for (i in 0 until p.response.uidList.size) {
                        uidList.add(p.response.uidList[i])
                        if (!TextUtils.isEmpty(p.response.uidList[i]) && p.response.uidList[i] != "0") {
                            synchronized(uidToVid) { uidToVid[p.response.uidList[i]] = vidList[i] }
                        }
                    }
                }
            } else if (messageContent.uid.isNotBlank()) {
                val splittedUidList = ArrayList<String>(messageContent.uid.split(","))
                val p = AuthNetwork.LoginCenter.getVid(splittedUidList).request()
                if (!p.response.isSuccess) {
                    listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, ""), null)
                    return@Runnable
                }
                // Here the uids were supplied, and the vid lookup decides which of them to keep.
                // Example: uids "11,22" with vids ["v1","0"] leaves uid "11" and caches 11→v1.
                // When the vid count does not match, every supplied uid is kept without checking.
                if (p.response.vidList.size > 0 && p.response.vidList.size == splittedUidList.size) {
                    for (i in 0 until p.response.vidList.size) {
                        if (!TextUtils.isEmpty(p.response.vidList[i]) && p.response.vidList[i] != "0") {
                            synchronized(uidToVid) { uidToVid[splittedUidList[i]] = p.response.vidList[i] }
                            uidList.add(splittedUidList[i])
                        }
                    }
                } else {
                    for (item in splittedUidList) {
                        uidList.add(item)
                    }
                }
            }

            try {
                messageContent.uid = uidList.joinToString(",")
            } catch (e: Exception) {
                e.printStackTrace()
                listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, "invalid uid list"), null)
                return@Runnable
            }

            // Reached when no vid or uid was usable, or when the vid lookup returned a list of the
            // wrong length.
            if (messageContent.uid.isBlank()) {
                listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid can not found in cache or at server. you may correct value"), null)
                return@Runnable
            }
            HiveGraph.messageWrite(messageContent, messageContent.invite, sendMessageWithParamCallback(listener))
        }).start()
    }

    /**
     * Sends at once with the uid as given. The Thread only keeps messageWrite off the caller's
     * thread.
     */
    private fun sendMessageWithUidParam(messageContent: MessageContent, listener: SocialHive.SendMessageListenerEx) {
        Thread(Runnable {
            HiveGraph.messageWrite(messageContent, messageContent.invite, sendMessageWithUidParamCallback(listener))
        }).start()
    }

    /**
     * Reports only through the listener and returns nothing. A non-blank uid is used as given.
     * Otherwise each comma-separated vid is looked up first in HiveUserCache, and the rest at the
     * login center. The resulting uids are joined into messageContent.uid, so the caller's object
     * is changed. Messages from this method are always sent with invite set to false.
     */
    fun sendMessage(messageContent: MessageContent, listener: SocialHive.SendMessageListener) {
        if (!AuthImpl.isInitialize()) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""))
            return
        }

        Thread(Runnable {
            if (messageContent.uid.isBlank()) {
                if (messageContent.vid.isBlank()) {
                    listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid or vid must input."))
                    return@Runnable
                } else {
                    val vidList = ArrayList<String>(messageContent.vid.split(","))
                    val uidList = ArrayList<String>()

                    // Cached vids are removed from vidList, so only the misses go to the network.
                    // Their uids are appended first, so the order can differ from the input.
                    // Example: vids "a,b,c" with only b cached gives uid(b), then uid(a) and
                    // uid(c). A cached profile with a null uid adds an empty entry.
                    val iterator: MutableIterator<String> = vidList.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        HiveUserCache.getProfileByVID(item)?.let {
                            iterator.remove()
                            uidList.add(it.uid ?: "")
                        }
                    }

                    if (vidList.isNotEmpty()) {
                        val p = AuthNetwork.LoginCenter.getUid(vidList).request()
                        if (p.response.isSuccess) {
                            // When the server returns a different number of uids, none are added
                            // and no error is raised. The send then goes ahead with the cached
                            // uids only, or fails the blank check if there were none.
                            if (vidList.size == p.response.uidList.size) {
                                for (item in p.response.uidList) {
                                    uidList.add(item)
                                }
                            }
                        } else {
                            listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage, ""))
                            return@Runnable
                        }
                    }

                    messageContent.uid = uidList.joinToString(",")
                }
            }

            if (messageContent.uid.isBlank()) {
                listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid can not found in cache or at server. you may correct value"))
            } else {
                HiveGraph.messageWrite(messageContent, false, sendMessageCallback(listener))
            }
        }).start()
    }

    /**
     * Public variant reached from asyncRequest as well. getFriendsParam may be null and is passed
     * to HiveGraph as it is.
     */
    fun getInvitations(getFriendsParam: GetFriendsParam?, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        HiveGraph.getInvitations(getFriendsParam, getInvitationsCallback(listener))
        return 0
    }

    /**
     * Legacy form: the private overload calls HiveGraph.getFriends with false on the caller's
     * thread and reports only through the listener.
     */
    fun getFriends(friendType: FriendType, listener: SocialHive.ProfileListener) {
        getFriends(friendType, null, listener)
    }

    /**
     * Ex form: the private overload calls HiveGraph.getFriends with true on a new thread and
     * returns 0, or -9 when not initialized.
     */
    fun getFriendsEx(friendType: FriendType, listener: SocialHive.ProfileListener): Int {
        return getFriendsEx(friendType, null, listener)
    }

    private fun requestFriendsReject(friendsRejectRequestParam: FriendsRejectRequestParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.rejectRequest(friendsRejectRequestParam, friendsRejectCallback(listener))
        return 0
    }

    private fun requestFriendsReceiveList(friendsReceiveListParam: FriendsReceiveListParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.friendsReceiveList(friendsReceiveListParam, friendsReceiveListCallback(listener))
        return 0
    }

    /**
     * Opens a web dialog for a free-form sub-path. The return value only says whether the launch
     * was attempted; the outcome arrives through onShowHiveDialogWithData.
     */
    override fun showHiveDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onShowHiveDialogWithData(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        LoggerImpl.i("showHiveDialog subpath : $subpath")
        showHiveSocialDialog(subpath, listener)

        return 0
    }

    override fun showHiveDialog(hiveDialogType: SocialHive.HiveDialogType, vid: String, additionalInfo: String?, listener: SocialHive.ShowHiveDialogListener) {
        internalShowHiveDialog(hiveDialogType, vid, additionalInfo, listener, null)
    }

    fun showHiveDialog(hiveDialogType: SocialHive.HiveDialogType, vid: String, additionalInfo: String?, listener: SocialHive.ShowHiveDialogDataListener) {
        internalShowHiveDialog(hiveDialogType, vid, additionalInfo, null, listener)
    }

    /**
     * Shared by guest auth and guest create. guestUid is the empty string when a new guest is
     * being created.
     */
    private fun requestGuestKey(guestUid: String, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        HiveGraph.requestGuestKey(guestUid, guestKeyCallback(listener))
        return 0
    }

    private fun requestUserMeNotification(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.userMeNotification(userMeNotificationCallback(listener))
        return 0
    }

    /**
     * Refuses with -8 while another hub dialog is active. Otherwise it sets the busy flag and
     * opens the guest-acquire page in the guest dialog, returning 0 before the user has finished.
     */
    fun guestAcquireUid(listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("guestAcquireUid is already process")
            return -8
        }
        isAuthHubInProgress = true

        showGuestApiDialog(UrlManager.SocialWeb.guestAcquire, guestAcquireCallback(listener))
        LoggerImpl.i("logoutHub return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }

    /**
     * Example: guestUid "g1" and candidateUid "c1" open the guestBind URL followed by "/g1/c1".
     * Both values are inserted unencoded.
     */
    fun guestBind(guestUid: String, candidateUid: String, listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("guestBind is already process")
            return -8
        }
        isAuthHubInProgress = true

        val guestBindUrl = UrlManager.SocialWeb.guestBind + "/${guestUid}" + "/${candidateUid}"
        showGuestApiDialog(guestBindUrl, guestBindCallback(listener))
        LoggerImpl.i("guestBind return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }

    /**
     * A non-empty guestUid starts a guest key request whose callback also receives guestAuthParam.
     * The code returned is requestGuestKey's own, which repeats the initialization check. An empty
     * guestUid is reported through the listener as a guest-auth error and returns -9.
     */
    internal fun requestGuestAuth(
            guestAuthParam: GuestAuthParam,
            listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        if (!TextUtils.isEmpty(guestAuthParam.guestUid)) {
            return requestGuestKey(guestAuthParam.guestUid, guestAuthCallback(guestAuthParam, listener))
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
            return -9
        }
    }

    /**
     * Creation uses the same key request as auth, with an empty guest uid, and returns that call's
     * code.
     */
    private fun requestGuestCreate(listener: SocialHive.AsyncRequestListener): Int {
        return if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            -9
        } else {
            requestGuestKey("", guestCreateCallback(listener))
        }
    }

    /**
     * Unlike most request helpers, this one and requestGuestLogin return nothing, so the listener
     * is the only channel for results.
     */
    internal fun requestGuestGenerate(guestGenerateParam: GuestGenerateParam, listener: SocialHive.AsyncRequestListener) {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }
        HiveGraph.requestGuestGenerate(guestGenerateParam, guestGenerateCallback(listener))
    }

    internal fun requestGuestLogin(guestLoginParam: GuestLoginParam, listener: SocialHive.AsyncRequestListener) {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }
        HiveGraph.requestGuestLogin(guestLoginParam, guestLoginCallback(listener, guestLoginParam))
    }

    /**
     * Uses the same busy gate as authHub. The background is cleared only when no PEPPERMINT value
     * is stored. No URL is passed here; logoutCallback controls what the activity shows.
     */
    fun logoutHub(listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("logoutHub is already process")
            return -8
        }
        isAuthHubInProgress = true

        val isEmptyPeppermint: Boolean = TextUtils.isEmpty(Property.INSTANCE.getValue(SocialKeys.PEPPERMINT))

        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", isEmptyPeppermint)
        HiveUiActivity.launch(HiveActivity.recentActivity, intent, logoutCallback(listener))
        LoggerImpl.i("logoutHub return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }

    fun peppermintInitialize(appId: String, gameIndex: String, serverType: Int) {
        ConfigurationImpl.peppermintInitAppId = appId
    }

    fun peppermintUnInitialize() {}

    /**
     * Sends the given list to LoginCenter.getVid on a worker thread and hands the returned list to
     * the listener. This happens only when the reply has exactly as many entries as the input; a
     * length mismatch reports -8 and a failed response reports -1. Entries are passed on as
     * returned, empty ones or "0" included.
     */
    fun getUidFromVid(uidList: ArrayList<String>, listener: GetVidListener) {
        Thread(Runnable {
            val uidList_arr = ArrayList<String>()
            val p = AuthNetwork.LoginCenter.getVid(uidList).request()
            if (p.response.isSuccess) {
                if (uidList.size == p.response.vidList.size) {
                    for (item in p.response.vidList) {
                        uidList_arr.add(item)
                    }
                    listener.onComplete(ResultAPI(0, ResultAPI.Code.Success), uidList_arr)
                } else {
                    listener.onComplete(ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFail, "invalid vid included"), null)
                }
            } else {
                listener.onComplete(ResultAPI(-1, ResultAPI.Code.SocialHIVEResponseFail, "getVid response fail"), null)
            }
        }).start()
    }

    /**
     * Reads the cache filled by sendMessageWithParam and returns "0" for any uid not recorded
     * there. A recorded vid is never empty and never "0", because sendMessageWithParam stores only
     * such entries.
     */
    fun getVidFromUidWithMap(uid: String): String? {
        synchronized(uidToVid) {
            if (uidToVid.containsKey(uid)) {
                return uidToVid[uid]
            }
        }
        return "0"
    }

    /**
     * Even the uninitialized failure carries a JSON body {"type":"user/delete"}, so callers can
     * tell which request failed.
     */
    private fun requestUserDelete(listener: SocialHive.AsyncRequestListener): Int {
        LoggerImpl.i("requestUserDelete")

        if (!AuthImpl.isInitialize()) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("type", "user/delete")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), jsonObject)
            return -9
        }

        HiveGraph.requestUserDelete(userDeleteCallback(listener))
        return 0
    }

    /**
     * subPath is passed whole to HiveGraph.userEx, for example "user/1234", and the request runs
     * on a new thread.
     */
    private fun requestUserProfile(subPath: String, jsonData: JSONObject?, listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("requestUserProfile")
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        Thread(Runnable {
            HiveGraph.userEx(subPath, jsonData, userExCallback(listener))
        }).start()
        return 0
    }

    /**
     * An ArrayMap keyed by uid removes duplicate uids before the request. Example: ["1","2","1"]
     * requests the keys 1 and 2. Every value is an empty string because no vid is known on this
     * path.
     */
    private fun requestUsersInfoWithUidList(uidList: Array<String>?, listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("requestUsersInfoWithUidList")
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        if (uidList.isNullOrEmpty()) {
            listener.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamGetProfiles, "UidList is null or empty"), null)
            return -9
        }

        Thread(Runnable {
            val profileMap = ArrayMap<String, String>()
            uidList.forEach {
                profileMap[it] = ""
            }
            HiveGraph.usersInfo(profileMap.keys, usersInfoByUidCallback(listener, profileMap))
        }).start()
        return 0
    }

    private fun requestUploadImage(uploadImageParam: UploadImageParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.uploadImage(uploadImageParam, uploadImageCallback(listener))
        return 0
    }

    private fun requestUploadSaveData(uploadSaveData: UploadSaveDataParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.uploadSaveData(uploadSaveData, uploadSaveDataCallback(listener))
        return 0
    }

    private fun requestDownloadSaveData(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.downloadSaveData(downloadSaveDataCallback(listener))
        return 0
    }

    private fun requestDeleteSaveData(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.deleteSaveData(deleteSaveDataCallback(listener))
        return 0
    }

    private fun requestGuestStatusSaveData(guestStatusSaveDataParam: GuestStatusSaveDataParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }
        HiveGraph.guestStatusSaveData(guestStatusSaveDataParam, guestStatusSaveDataCallback(listener))
        return 0
    }

    fun setAuthDialogClear() {
        isClear = true
    }

    /**
     * A blank or null name is reported as -1 through the listener, yet the method still returns 0.
     * Only the -7 path returns -9.
     */
    private fun setMyProfileEx(displayName: String?, listener: SocialHive.ProfileListener): Int {
        return if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            -9
        } else {
            if (displayName == null || displayName.isBlank()) {
                listener.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEResponseFailSetMyProfile, ""), null)
            } else {
                HiveGraph.userModify(displayName, modifyProfileCallback(listener))
            }

            0
        }
    }

    /**
     * Same checks as setMyProfileEx, but with no return value and with setMyProfileCallback as the
     * adapter.
     */
    fun setMyProfile(displayName: String?, listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }
        if (displayName == null || displayName.isBlank()) {
            listener.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEResponseFailSetMyProfile, ""), null)
        } else {
            HiveGraph.userModify(displayName, setMyProfileCallback(listener))
        }
    }

    fun getAuthDialogClear(): Boolean {
        if (isClear) {
            return true
        }
        return false
    }

    /**
     * Builds a uid→vid map from the vids so the profile callback can put each result back under
     * its vid. A cached vid is resolved without the network, and all remaining vids are resolved
     * in one getUid call. A reply of a different length fails the whole request. Uids that come
     * back blank or "0" get no map entry but stay in tmpVidList, which is passed to
     * profilesCallback along with the map.
     */
    fun getProfiles(vidLists: Array<String>?, listener: SocialHive.ProfileListener?) {
        if (!AuthImpl.isInitialize()) {
            listener?.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        if (vidLists.isNullOrEmpty()) {
            listener?.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamGetProfiles, "Request vidLists is null or empty"), null)
            return
        }

        // 1. 주어진 vid list에서 cache에 존재하는 전부를 제거하고 Map에 따로 모음
        // 2. 1.에서 남은 vids를 변환한 uids list를 받아씀
        Thread(Runnable {
            val tmpVidList = ArrayList(vidLists.asList())
            val profileMap = ArrayMap<String, String>()

            // if cache contains, make to map auto
            vidLists.forEach {
                val hiveProfile = HiveUserCache.getProfileByVID(it)
                if (hiveProfile != null) {
                    tmpVidList.remove(it)
                    profileMap[hiveProfile.uid] = it
                }
            }

            // get uids with vids list
            if (tmpVidList.isNotEmpty()) {
                // Example: vids [a,b] uncached with the reply ["7","0"] give profileMap {7→a}. b
                // is left out of the request but still appears in tmpVidList.
                val GetUidObject = AuthNetwork.LoginCenter.getUid(tmpVidList).request()
                if (GetUidObject.response.isSuccess) {
                    if (tmpVidList.size == GetUidObject.response.uidList.size) {
                        GetUidObject.response.uidList.forEachIndexed { index, uid ->
                            if (uid.isNotBlank() && uid != "0") {
                                profileMap[uid] = tmpVidList[index]
                            }
                        }
                    } else {
                        listener?.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamGetProfiles, "Request vidLists has not vaild vid"), null)
                        return@Runnable
                    }

                } else {
                    listener?.onProfile(ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, GetUidObject.response.error), null)
                    return@Runnable
                }
            }

            // request with uids list, use Map
            HiveGraph.users(profileMap.keys, profilesCallback(listener, profileMap, tmpVidList))
        }).start()
    }

    /**
     * Calls HiveGraph.userMe on the caller's thread, whereas getMyProfileEx moves
     * HiveGraph.userMeEx onto a new thread and returns a code.
     */
    fun getMyProfile(listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }
        HiveGraph.userMe(getMyProfileCallback(listener))
    }

    fun getMyProfileEx(listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("getMyProfileEx")
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        Thread(Runnable {
            HiveGraph.userMeEx(userMeExCallback(listener))
        }).start()
        return 0
    }

    /**
     * Refuses with -8 while another hub dialog is active. The window is resized when the keyboard
     * opens. Unless isClear is set, the background is cleared exactly when no PEPPERMINT value is
     * stored; with isClear the extra is omitted. jsonData goes only to authHubCallback.
     */
    fun authHub(jsonData: JSONObject?, listener: SocialHive.ShowPeppermintDialogListener): Int {
        if (isAuthHubInProgress) {
            LoggerImpl.i("authHub is already process")
            return -8
        }
        isAuthHubInProgress = true

        val isEmptyPeppermint: Boolean = TextUtils.isEmpty(Property.INSTANCE.getValue(SocialKeys.PEPPERMINT))
        val intent = Intent()
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)

        if (!isClear) {
            intent.putExtra("hive_ui_clear_background", isEmptyPeppermint)
        }
        HiveUiActivity.launch(HiveActivity.recentActivity, intent, authHubCallback(jsonData, listener))
        LoggerImpl.i("authHub return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }

    /**
     * Same vid-to-uid resolution as getProfiles, but it needs a non-null listener, returns a code
     * and fetches through HiveGraph.usersInfo. A getUid reply of the wrong length is reported as
     * "Invalid vidlist".
     */
    fun requestUsersInfoWithVidList(vidList: Array<String>?, listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("requestUsersInfoWithVidList")
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        } else {

            if (vidList.isNullOrEmpty()) {
                listener.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamGetProfiles, "VidList is null or empty"), null)
                return -9
            }

            Thread(Runnable {
                val tmpVidList = ArrayList(vidList.asList())
                val profileMap = ArrayMap<String, String>()
                vidList.forEach {
                    val hiveProfile = HiveUserCache.getProfileByVID(it)
                    if (hiveProfile != null) {
                        tmpVidList.remove(it)
                        profileMap[hiveProfile.uid] = it
                    }
                }

                if (tmpVidList.isNotEmpty()) {
                    val GetUidObject = AuthNetwork.LoginCenter.getUid(tmpVidList).request()
                    if (GetUidObject.response.isSuccess) {
                        if (tmpVidList.size == GetUidObject.response.uidList.size) {
                            GetUidObject.response.uidList.forEachIndexed { index, uid ->
                                if (uid.isNotBlank() && uid != "0") {
                                    profileMap[uid] = tmpVidList[index]
                                }
                            }
                        } else {
                            listener.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamGetProfiles, "Invalid vidlist"), null)
                            return@Runnable
                        }

                    } else {
                        listener.onProfile(ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, GetUidObject.response.error), null)
                        return@Runnable
                    }
                }

                HiveGraph.usersInfo(profileMap.keys, usersInfoByVidCallback(listener, profileMap, tmpVidList))
            }).start()
            return 0
        }
    }

    /**
     * jsonData is passed to HiveGraph as received, with no parsing or null check.
     */
    private fun requestSocialConnect(jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize()) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        } else {

            HiveGraph.requestSocialConnect(jsonData, socialConnectCallback(listener))
            return 0
        }
    }

    private fun getFriends(friendsType: FriendType, getFriendsParam: GetFriendsParam?, listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        HiveGraph.getFriends(false, friendsType, getFriendsParam, getFriendsListCallback(listener))
    }

    private fun getFriendsEx(friendsType: FriendType, getFriendsParam: GetFriendsParam?, listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("getFriendsEx")
        if (!AuthImpl.isInitialize()) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        } else {
            Thread(Runnable {
                HiveGraph.getFriends(true, friendsType, getFriendsParam, friendsExCallback(listener))
            }).start()
            return 0
        }
    }

    /**
     * Used by the guest acquire and bind flows. The background is explicitly kept, and the URL is
     * given to the callback, which loads it.
     */
    private fun showGuestApiDialog(url: String, listener: SocialHive.ShowHiveDialogDataListener) {
        val intent = Intent()
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)
        intent.putExtra("hive_ui_clear_background", false)
        HiveUiActivity.launch(HiveActivity.recentActivity, intent, guestApiDialogCallback(url, listener))
    }

    /**
     * Opens a sub-path dialog over a cleared background; hiveSocialDialogCallback receives the
     * sub-path.
     */
    private fun showHiveSocialDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener) {
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        intent.putExtra("hive_ui_activity_window_resize_on_keyboard", true)
        HiveUiActivity.launch(HiveActivity.recentActivity, intent, hiveSocialDialogCallback(subpath, listener))
    }

    fun setGuestLoginButton(isShow: Boolean) {
        isShowGuestLoginButton = isShow
    }

    /**
     * Only the first two '/' segments are checked. Example: "user/42/extra" is true, and so is
     * "user/-5" because toLongOrNull accepts a sign. "user" alone splits into one token and gives
     * false.
     */
    private fun isUserHubUidApi(subPath: String): Boolean {
        LoggerImpl.i("isUserHubUidApi")
        val tokens = subPath.split("/")
        if (tokens.size < 2) {
            return false
        }
        if (tokens[0] == "user" && tokens[1].toLongOrNull() != null) {
            return true
        }
        return false
    }

    private fun showTransparentView(jsonData: JSONObject?): Boolean {
        // True when the key "showGuestLogin" is present at all, whatever its value.
        return jsonData != null && jsonData.has("showGuestLogin")
    }
}
