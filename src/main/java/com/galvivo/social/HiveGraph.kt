package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Response
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet
import com.galvivo.protocol.socialapi.AcaUserQuitRequest
import com.galvivo.protocol.socialapi.DeviceRegistered
import com.galvivo.protocol.socialapi.GuestGenerate
import com.galvivo.protocol.socialapi.GuestKey
import com.galvivo.protocol.socialapi.GuestLogin
import com.galvivo.protocol.socialapi.GuestStatusSaveData
import com.galvivo.protocol.socialapi.ProfileGetUser
import com.galvivo.protocol.socialapi.SocialApi
import com.galvivo.protocol.socialapi.SocialConnect
import com.galvivo.protocol.socialapi.UndefinedRequest
import com.galvivo.protocol.socialapi.UserEx
import com.galvivo.protocol.socialapi.UserMe
import com.galvivo.protocol.socialapi.UserMeEx
import com.galvivo.protocol.socialapi.UserMeNotification
import com.galvivo.protocol.socialapi.UserModify
import com.galvivo.protocol.socialapi.Users
import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.protocol.socialapi.WallWrite
import com.galvivo.protocol.socialfriendapi.FriendsAll
import com.galvivo.protocol.socialfriendapi.FriendsAllEx
import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.protocol.socialfriendapi.FriendsInGame
import com.galvivo.protocol.socialfriendapi.FriendsInGameEx
import com.galvivo.protocol.socialfriendapi.FriendsInvite
import com.galvivo.protocol.socialfriendapi.FriendsOutGame
import com.galvivo.protocol.socialfriendapi.FriendsOutGameEx
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.protocol.socialfriendapi.FriendsRequest
import com.galvivo.protocol.socialfriendapi.MessageNotiCount
import com.galvivo.protocol.socialfriendapi.MessageWrite
import com.galvivo.protocol.socialotherapi.SaveDataDelete
import com.galvivo.protocol.socialotherapi.SaveDataDownload
import com.galvivo.protocol.socialotherapi.SaveDataUpload
import com.galvivo.protocol.socialotherapi.UploadImage
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The social server calls. Each builds its request with the factory of the call, adds the
 * signed-in user (uid, session, did, appid) and sends it on a worker thread; the handler turns the
 * answer into a ResultAPI (and profiles) and hands it to the callback.
 */
internal object HiveGraph {
    /** Values handed to the social web pages as cookies ("peppermint" = the member id). */
    private val defaultDataMap = ConcurrentHashMap<String, String>()

    @get:JvmName("defaultDataJson")
    val defaultData: Map<String, String>
        get() = HashMap(defaultDataMap)

    fun getDefaultData(): Map<String, String> = defaultData

    fun addDefaultData(key: String, value: String?) {
        if (value == null) defaultDataMap.remove(key) else defaultDataMap[key] = value
    }

    private fun userParams(): Map<String, Any?> {
        val account = HiveLifecycle.account
        return mapOf(
            "uid" to account.uid,
            "vid" to account.vid,
            "session" to account.uidSession,
            "did" to account.did,
            "appid" to ConfigurationImpl.appId,
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : ProtocolRequest> send(
        factory: () -> ProtocolRequest,
        params: Map<String, Any?> = emptyMap(),
        subPath: String? = null,
        handler: (T) -> Unit
    ) {
        val protocol = Protocol { factory() as T }
        subPath?.let { (protocol.getProtocol() as? SocialApi)?.subPath = it }
        (userParams() + params).forEach { (name, value) -> protocol.setParam(name, value) }
        protocol.request(handler)
    }

    private fun JSONObject?.toParams(): Map<String, Any?> =
        this?.keys()?.asSequence()?.associateWith { opt(it) } ?: emptyMap()

    /** 0 for an answer whose error_code is 0; else -8 with the server's message, or -5 when no answer came. */
    fun toResultAPI(response: Response): ResultAPI {
        if (response.isSuccess) return ResultAPI()
        val errorMsg = (response as? com.galvivo.protocol.ProtocolResponse)?.contentJSONObject?.optString("error_msg") ?: ""
        return if (response.result.isSuccess) ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFail, errorMsg)
        else ResultAPI(-5, ResultAPI.Code.SocialHIVEResponseFail, response.result.message)
    }

    fun toProfileHive(json: JSONObject): SocialHive.ProfileHive = SocialHive.ProfileHive().apply {
        uid = json.optString("uid").ifEmpty { null }
        vid = json.optString("vid").ifEmpty { null }
        identifier = json.optString("id")
        userName = json.optString("name")
        facebookId = json.optString("fbid")
        googleplusId = json.optString("googleplus_id")
        email = json.optString("email")
        profileImageUrl = json.optString("picture")
        country = json.optString("country")
        birthday = json.optString("birthday")
        gender = json.optString("gender")
        comment = json.optString("comment")
        cached = json.optBoolean("cached")
        testAccount = json.optInt("is_test_account") != 0
        gameFriend = json.optBoolean("game_friend")
        relationRoute = when {
            json.optBoolean("is_hive") -> SocialHive.HiveRelationRoute.HIVE
            json.optBoolean("is_facebook") -> SocialHive.HiveRelationRoute.FACEBOOK
            json.optBoolean("is_game") -> SocialHive.HiveRelationRoute.GAME
            json.optBoolean("is_contact") -> SocialHive.HiveRelationRoute.CONTACT
            else -> SocialHive.HiveRelationRoute.NONE
        }
    }

    private fun toProfileList(array: JSONArray?): ArrayList<SocialHive.ProfileHive> {
        val list = ArrayList<SocialHive.ProfileHive>()
        for (i in 0 until (array?.length() ?: 0)) array?.optJSONObject(i)?.let { list.add(toProfileHive(it)) }
        return list
    }

    fun userMe(callback: (ResultAPI, UserMe, SocialHive.ProfileHive?) -> Unit) =
        send(UserMeFactory, handler = UserMeHandler(callback))

    fun userMeEx(callback: (ResultAPI, UserMeEx, SocialHive.ProfileHive?) -> Unit) =
        send(UserMeExFactory, handler = UserMeExHandler(callback))

    /** subPath is asyncRequest's "user/<uid>"; UserEx appends what follows "user/" to the user address. */
    fun userEx(subPath: String, jsonData: JSONObject?, callback: (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit) =
        send(UserExFactory, jsonData.toParams() + ("cookies" to JSONObject(defaultData)), subPath.removePrefix("user/"), UserExHandler(callback))

    fun userModify(displayName: String, callback: (ResultAPI, UserModify) -> Unit) =
        send(UserModifyFactory, mapOf("comment" to displayName), handler = UserModifyHandler(callback))

    fun userMeNotification(callback: (ResultAPI, UserMeNotification) -> Unit) =
        send(UserMeNotificationFactory, handler = UserMeNotificationHandler(callback))

    fun users(uidSet: Set<String>, callback: (ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit) =
        send(UsersFactory, mapOf("uid_list" to JSONArray(uidSet)), handler = UsersHandler(callback))

    fun usersInfo(uidSet: Set<String>, callback: (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit) =
        send(UsersInfoFactory, mapOf("uid_list" to JSONArray(uidSet)),
            handler = UsersInfoHandler { result, usersInfo, list -> callback(result, usersInfo, ArrayList(list)) })

    /** callback gets 0 and the users found, or the answer's error code. */
    fun profileGetUserEx(uidList: ArrayList<String>, callback: (Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit) =
        send<ProfileGetUser>(ProfileGetUserExRequestFactory, mapOf("uid_list" to JSONArray(uidList))) {
            callback(it.response.errorCode, it, it.response.userList)
        }

    fun profileGetUser(uidList: ArrayList<String>, callback: (ResultAPI, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit) =
        send<ProfileGetUser>(ProfileGetUserRequestFactory, mapOf("uid_list" to JSONArray(uidList))) {
            callback(toResultAPI(it.response), it, it.response.userList)
        }

    /** isEx selects the v2 lists; getFriendsParam pages them. */
    fun getFriends(
        isEx: Boolean,
        friendType: SocialHive.FriendType,
        getFriendsParam: SocialHive.GetFriendsParam?,
        callback: (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit
    ) {
        val params = pageParams(getFriendsParam?.page, getFriendsParam?.count)
        when (friendType) {
            SocialHive.FriendType.IN_GAME ->
                if (isEx) send<FriendsInGameEx>(FriendsInGameExFactory, params) { callback(toResultAPI(it.response), toProfileList(it.response.friendJsonArray)) }
                else send<FriendsInGame>(FriendsInGameFactory, params) { callback(toResultAPI(it.response), toProfileList(it.response.friendJsonArray)) }
            SocialHive.FriendType.OUT_GAME ->
                if (isEx) send<FriendsOutGameEx>(FriendsOutGameExFactory, params) { callback(toResultAPI(it.response), toProfileList(it.response.friendJsonArray)) }
                else send<FriendsOutGame>(FriendsOutGameFactory, params) { callback(toResultAPI(it.response), toProfileList(it.response.friendJsonArray)) }
            SocialHive.FriendType.ALL_GAME ->
                if (isEx) send<FriendsAllEx>(FriendsAllExFactory, params) { callback(toResultAPI(it.response), toProfileList(it.response.friendJsonArray)) }
                else send<FriendsAll>(FriendsAllFactory, params) { callback(toResultAPI(it.response), toProfileList(it.response.friendJsonArray)) }
        }
    }

    private fun pageParams(page: Int?, count: Int?): Map<String, Any?> =
        if (page == null) emptyMap() else mapOf("page" to page, "count" to count)

    /** Invitations received: the answer's content, with the list under "friend_list". */
    fun getInvitations(getFriendsParam: SocialHive.GetFriendsParam?, callback: (ResultAPI, JSONObject) -> Unit) =
        send<FriendsInvite>(InvitationsFactory, pageParams(getFriendsParam?.page, getFriendsParam?.count)) {
            callback(toResultAPI(it.response), it.response.contentJSONObject)
        }

    fun friendsRequest(param: SocialHive.FriendsRequestParam, callback: (ResultAPI, FriendsRequest) -> Unit) =
        send(FriendsRequestFactory, mapOf("target_uid" to param.uid), handler = FriendsRequestCallback(callback))

    fun friendsFacebookRequest(param: SocialHive.FriendsFacebookRequestParam, callback: (ResultAPI, FriendsFacebookRequest) -> Unit) =
        send(FriendsFacebookRequestFactory, mapOf("fbid_list" to param.fbidList), handler = FriendsFacebookRequestCallback(callback))

    fun rejectRequest(param: SocialHive.FriendsRejectRequestParam, callback: (ResultAPI, FriendsRejectRequest) -> Unit) =
        send(FriendsRejectRequestFactory, mapOf("target_uid" to param.uid),
            handler = FriendsRejectRequestHandler(callback))

    fun friendsReceiveList(param: SocialHive.FriendsReceiveListParam, callback: (ResultAPI, FriendsReceiveList) -> Unit) =
        send(FriendsReceiveListFactory, pageParams(param.page, param.count), handler = FriendsReceiveListCallback(callback))

    /** messageContent.uid may list several receivers, comma separated. */
    fun messageWrite(messageContent: SocialHive.MessageContent, invite: Boolean, callback: (ResultAPI, MessageWrite) -> Unit) =
        send(MessageWriteRequestFactory, mapOf(
            "target_uid" to messageContent.uid,
            "text" to messageContent.message,
            "picture" to messageContent.imageUrl,
            "thumbnail" to messageContent.thumbnailUrl,
            "push" to messageContent.push,
            "invite" to invite,
        ),
            handler = MessageWriteHandler(callback))

    fun messageNotiCount(callback: (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit) =
        send(MessageNotiCountRequestFactory,
            handler = MessageNotiCountHandler(callback))

    fun wallWrite(param: SocialHive.WallWriteParam, callback: (ResultAPI, WallWrite) -> Unit) =
        send(WallWriteRequestFactory, mapOf("text" to param.text, "picture" to param.picture), handler = WallWriteHandler(callback))

    fun uploadImage(param: SocialHive.UploadImageParam, callback: (ResultAPI, UploadImage) -> Unit) =
        send(UploadImageFactory, mapOf("image" to param.image, "file_name" to param.fileName), handler = UploadImageHandler(callback))

    fun uploadSaveData(param: SocialHive.UploadSaveDataParam, callback: (ResultAPI, SaveDataUpload) -> Unit) =
        send(SaveDataUploadFactory, mapOf("data" to param.data), handler = SaveDataUploadHandler(callback))

    fun downloadSaveData(callback: (ResultAPI, SaveDataDownload) -> Unit) =
        send(SaveDataDownloadFactory, handler = SaveDataDownloadCallback(callback))

    fun deleteSaveData(callback: (ResultAPI, SaveDataDelete) -> Unit) =
        send(SaveDataDeleteFactory, handler = SaveDataDeleteCallback(callback))

    fun guestStatusSaveData(param: SocialHive.GuestStatusSaveDataParam, callback: (ResultAPI, GuestStatusSaveData) -> Unit) =
        send(GuestStatusSaveDataFactory, mapOf("guest_uid" to param.guestUid),
            handler = GuestStatusSaveDataHandler(callback))

    fun requestGuestKey(guestUid: String, callback: (ResultAPI, GuestKey) -> Unit) =
        send(GuestKeyRequestFactory, mapOf("guest_uid" to guestUid),
            handler = GuestKeyHandler(callback))

    fun requestGuestGenerate(param: SocialHive.GuestGenerateParam, callback: (ResultAPI, GuestGenerate) -> Unit) =
        send(GuestGenerateRequestFactory, mapOf("guest_key" to param.guestKey),
            handler = GuestGenerateHandler(callback))

    fun requestGuestLogin(param: SocialHive.GuestLoginParam, callback: (ResultAPI, GuestLogin) -> Unit) =
        send(GuestLoginRequestFactory, mapOf("guest_uid" to param.guestUid, "guest_key" to param.guestKey),
            handler = GuestLoginHandler(callback))

    fun requestDeviceRegistered(callback: (ResultAPI, DeviceRegistered) -> Unit) =
        send(DeviceRegisteredRequestFactory,
            handler = DeviceRegisteredHandler(callback))

    fun requestAcaLoginPlayGamesService(jsonData: JSONObject?, callback: (ResultAPI, AcaLoginPlayGamesService) -> Unit) =
        send(AcaLoginPlayGamesServiceRequestFactory, jsonData.toParams(),
            handler = AcaLoginPlayGamesServiceHandler(callback))

    fun requestAcaLoginPlayGamesServiceSet(jsonData: JSONObject?, callback: (ResultAPI, AcaLoginPlayGamesServiceSet) -> Unit) =
        send(AcaLoginPlayGamesServiceSetRequestFactory, jsonData.toParams(),
            handler = AcaLoginPlayGamesServiceSetHandler(callback))

    fun requestUserDelete(callback: (ResultAPI, AcaUserQuitRequest) -> Unit) =
        send(UserDeleteRequestFactory, handler = UserDeleteHandler(callback))

    fun requestSocialConnect(jsonData: JSONObject?, callback: (ResultAPI, SocialConnect) -> Unit) =
        send(SocialConnectRequestFactory, jsonData.toParams(), handler = SocialConnectHandler(callback))

    fun requestUndefinedRequest(subPath: String, callback: (ResultAPI, UndefinedRequest) -> Unit) =
        send(UndefinedRequestFactory, subPath = subPath, handler = UndefinedRequestHandler(callback))
}
