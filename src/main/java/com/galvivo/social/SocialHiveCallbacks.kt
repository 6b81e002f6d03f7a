/*
 * The callbacks SocialHiveImpl hands to HiveGraph and HiveUiActivity, by the names it calls them:
 * each builds the handler class of that call in this package.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.FriendsRequest
import org.json.JSONObject

/**
 * Answers a profile result to an async listener as JSON: the profiles as getJSONFromProfileHive
 * writes them for type, with "type" = the request's subpath.
 */
private class ProfileJsonListener(
    private val type: String,
    private val subPath: String,
    private val jsonData: JSONObject?,
    private val listener: SocialHive.AsyncRequestListener
) : SocialHive.ProfileListener {
    override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) {
        val json = (jsonData ?: JSONObject()).put("type", subPath)
        listener.onComplete(result, SocialHiveImpl.getJSONFromProfileHive(type, json, profileList))
    }
}

internal fun friendsAllCallback(subPath: String, listener: SocialHive.AsyncRequestListener): SocialHive.ProfileListener =
    ProfileJsonListener("friend", subPath, null, listener)
internal fun friendsGameCallback(subPath: String, listener: SocialHive.AsyncRequestListener): SocialHive.ProfileListener =
    ProfileJsonListener("friend", subPath, null, listener)
internal fun friendsOtherCallback(subPath: String, listener: SocialHive.AsyncRequestListener): SocialHive.ProfileListener =
    ProfileJsonListener("friend", subPath, null, listener)
internal fun asyncMyProfileCallback(subPath: String, listener: SocialHive.AsyncRequestListener): SocialHive.ProfileListener =
    ProfileJsonListener("me", subPath, null, listener)
internal fun usersCallback(subPath: String, listener: SocialHive.AsyncRequestListener): SocialHive.ProfileListener =
    ProfileJsonListener("users", subPath, null, listener)
internal fun userProfileCallback(subPath: String, listener: SocialHive.AsyncRequestListener): SocialHive.ProfileListener =
    ProfileJsonListener("user", subPath, null, listener)
internal fun modifyInfoCallback(subPath: String, jsonData: JSONObject?, listener: SocialHive.AsyncRequestListener): SocialHive.ProfileListener =
    ProfileJsonListener("modify_info", subPath, jsonData, listener)

internal fun asyncInvitationsCallback(subPath: String, listener: SocialHive.AsyncRequestListener) =
    SocialHive.AsyncRequestListener { result, jsonData -> listener.onComplete(result, (jsonData ?: JSONObject()).put("type", subPath)) }

internal fun messageWriteExCallback(subPath: String, listener: SocialHive.AsyncRequestListener) =
    SocialHive.SendMessageListenerEx { result, jsonData -> listener.onComplete(result, (jsonData ?: JSONObject()).put("type", subPath)) }

/** guest/auth: the guest's key, then the guest's sign-in with it. */
internal fun guestAuthCallback(param: SocialHive.GuestAuthParam, listener: SocialHive.AsyncRequestListener) =
    SocialHive.AsyncRequestListener { result, jsonData ->
        if (result.isSuccess) SocialHiveImpl.requestGuestLogin(SocialHive.GuestLoginParam(param.guestUid, jsonData?.optString("guest_key") ?: ""), listener)
        else listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), jsonData)
    }

/** guest/create: a new guest's key, then the guest made with it. */
internal fun guestCreateCallback(listener: SocialHive.AsyncRequestListener) =
    SocialHive.AsyncRequestListener { result, jsonData ->
        if (result.isSuccess) SocialHiveImpl.requestGuestGenerate(SocialHive.GuestGenerateParam(jsonData?.optString("guest_key") ?: ""), listener)
        else listener.onComplete(result, jsonData)
    }

internal fun friendsCallback(listener: SocialHive.AsyncRequestListener): (ResultAPI, FriendsRequest) -> Unit {
    val callback = FriendsCallback(listener)
    return { result, request -> callback(result, request) }
}

internal fun getFriendsListCallback(listener: SocialHive.ProfileListener) = FriendsCallback(listener)
internal fun friendsExCallback(listener: SocialHive.ProfileListener) = FriendsExCallback(listener)
internal fun friendsFacebookCallback(listener: SocialHive.AsyncRequestListener) = FriendsFacebookCallback(listener)
internal fun friendsReceiveListCallback(listener: SocialHive.AsyncRequestListener) = FriendsReceiveListCallback(listener)
internal fun friendsRejectCallback(listener: SocialHive.AsyncRequestListener) = FriendsRejectResultHandler(listener)
internal fun getInvitationsCallback(listener: SocialHive.AsyncRequestListener) = InvitationsCallback(listener)
internal fun acaLoginPlayGamesCallback(listener: SocialHive.AsyncRequestListener) = AcaLoginPlayGamesServiceCallback(listener)
internal fun acaLoginPlayGamesServiceSetCallback(listener: SocialHive.AsyncRequestListener) = AcaLoginPlayGamesServiceSetCallback(listener)
internal fun badgeInfoCallback(listener: SocialHive.SocialBadgeListener) = BadgeInfoCallback(listener)
internal fun deleteSaveDataCallback(listener: SocialHive.AsyncRequestListener) = DeleteSaveDataCallback(listener)
internal fun downloadSaveDataCallback(listener: SocialHive.AsyncRequestListener) = DownloadSaveDataCallback(listener)
internal fun uploadSaveDataCallback(listener: SocialHive.AsyncRequestListener) = SaveDataUploadResultHandler(listener)
internal fun deviceRegisteredCallback(listener: SocialHive.AsyncRequestListener) = DeviceRegisteredCallback(listener)
internal fun guestGenerateCallback(listener: SocialHive.AsyncRequestListener) = GuestGenerateResultHandler(listener)
internal fun guestKeyCallback(listener: SocialHive.AsyncRequestListener) = GuestKeyResultHandler(listener)
internal fun guestLoginCallback(listener: SocialHive.AsyncRequestListener, param: SocialHive.GuestLoginParam) = GuestLoginResultHandler(listener, param)
internal fun guestStatusSaveDataCallback(listener: SocialHive.AsyncRequestListener) = GuestStatusSaveDataResultHandler(listener)
internal fun messageNotiCountCallback(listener: SocialHive.AsyncRequestListener) = MessageNotiCountResultHandler(listener)
internal fun socialConnectCallback(listener: SocialHive.AsyncRequestListener) = SocialConnectResultHandler(listener)
internal fun undefinedRequestCallback(listener: SocialHive.AsyncRequestListener) = UndefinedRequestResultHandler(listener)
internal fun uploadImageCallback(listener: SocialHive.AsyncRequestListener) = UploadImageResultHandler(listener)
internal fun userDeleteCallback(listener: SocialHive.AsyncRequestListener) = UserDeleteResultHandler(listener)
internal fun userMeNotificationCallback(listener: SocialHive.AsyncRequestListener) = UserMeNotificationResultHandler(listener)
internal fun wallWriteCallback(listener: SocialHive.AsyncRequestListener) = WallWriteCallback(listener)
internal fun getMyProfileCallback(listener: SocialHive.ProfileListener) = MyProfileCallback(listener)
internal fun userMeExCallback(listener: SocialHive.ProfileListener) = MyProfileExCallback(listener)
internal fun userExCallback(listener: SocialHive.ProfileListener) = UserProfileResultCallback(listener)
internal fun setMyProfileCallback(listener: SocialHive.ProfileListener) = SetMyProfileCallback(listener)
internal fun modifyProfileCallback(listener: SocialHive.ProfileListener) = SetMyProfileExCallback(listener)
internal fun invitationMessageCallback(listener: SocialHive.SendMessageListener) = InvitationMessageCallback(listener)
internal fun sendMessageCallback(listener: SocialHive.SendMessageListener) = SendMessageCallback(listener)
internal fun sendMessageWithParamCallback(listener: SocialHive.SendMessageListenerEx) = SendMessageWithParamCallback(listener)
internal fun sendMessageWithUidParamCallback(listener: SocialHive.SendMessageListenerEx) = SendMessageWithUidParamCallback(listener)

internal fun profilesCallback(listener: SocialHive.ProfileListener?, uidToVid: ArrayMap<String, String>, vidList: List<String>) =
    GetProfilesCallback(listener, uidToVid, ArrayList(vidList))
internal fun usersInfoByUidCallback(listener: SocialHive.ProfileListener, uidToVid: ArrayMap<String, String>) =
    UidListInfoCallback(listener, uidToVid)
internal fun usersInfoByVidCallback(listener: SocialHive.ProfileListener, uidToVid: ArrayMap<String, String>, vidList: List<String>) =
    VidListInfoCallback(listener, uidToVid, ArrayList(vidList))

internal fun authHubCallback(jsonData: JSONObject?, listener: SocialHive.ShowPeppermintDialogListener) = AuthHubLifecycle(jsonData, listener)
internal fun logoutCallback(listener: SocialHive.ShowPeppermintDialogListener) = LogoutHubLifecycle(listener)
internal fun guestAcquireCallback(listener: SocialHive.ShowPeppermintDialogListener) = GuestAcquireUidListener(listener)
internal fun guestBindCallback(listener: SocialHive.ShowPeppermintDialogListener) = GuestBindListener(listener)
internal fun guestApiDialogCallback(url: String, listener: SocialHive.ShowHiveDialogDataListener) = GuestApiDialogLifecycle(url, listener)
internal fun hiveSocialDialogCallback(subpath: String, listener: SocialHive.ShowHiveDialogDataListener) = HiveSocialDialogLifecycle(subpath, listener)
internal fun hiveDialogCallback(
    hiveDialogType: SocialHive.HiveDialogType,
    url: String,
    additionalInfo: String?,
    resultListener: SocialHive.ShowHiveDialogListener?,
    dataListener: SocialHive.ShowHiveDialogDataListener?
) = HiveDialogLifecycle(hiveDialogType, url, additionalInfo ?: "", resultListener, dataListener)
