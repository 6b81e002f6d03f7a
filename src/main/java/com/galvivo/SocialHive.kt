package com.galvivo

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.social.SocialHiveImpl
import org.json.JSONObject

/**
 * The older social API: profiles, friends, messages, save data and the social dialogs. Each call
 * goes to the social module registered with HiveModuleManager; without it, the listener gets
 * -13 CommonLibraryMissing.
 */
object SocialHive {
    private val social: HiveSocial?
        get() = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial

    private val libraryMissingError: ResultAPI
        get() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "SocialHive library missing.")

    fun interface AsyncRequestListener {
        fun onComplete(result: ResultAPI, jsonData: JSONObject?)
    }

    fun interface ProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<ProfileHive>?)
    }

    fun interface ShowHiveDialogListener {
        fun onShowHiveDialog(result: ResultAPI)
    }

    fun interface ShowHiveDialogDataListener {
        fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?)
    }

    fun interface ShowPeppermintDialogListener {
        fun onPeppermintDialog(result: ResultAPI, jsonData: JSONObject?)
    }

    fun interface SendMessageListener {
        fun onSendMessage(result: ResultAPI)
    }

    fun interface SendMessageListenerEx {
        fun onSendMessage(result: ResultAPI, jsonData: JSONObject?)
    }

    fun interface SocialBadgeListener {
        fun onSocialBadge(result: ResultAPI, badge: SocialBadge?)
    }

    fun interface GetVidListener {
        fun onComplete(result: ResultAPI, vidList: ArrayList<String>?)
    }

    /** value is the page path the dialog opens (and the subpath showHiveDialog(subpath) takes). */
    enum class HiveDialogType(val value: String) {
        HOME("home"),
        GAME("game"),
        USER("user"),
        MESSAGE("message"),
        INQUIRY("inquiry"),
        MYINQUIRY("myinquiry"),
        CHATBOT("chatbot"),
    }

    enum class FriendType { IN_GAME, OUT_GAME, ALL_GAME }

    /** How a friend is related: read from the friend list's relation flags. */
    enum class HiveRelationRoute { NONE, HIVE, FACEBOOK, GAME, CONTACT }

    class ProfileHive {
        var uid: String? = null
        var vid: String? = null
        var identifier: String? = null
        var userName: String? = null
        var facebookId: String? = null
        var googleplusId: String? = null
        var email: String? = null
        var profileImageUrl: String? = null
        var country: String? = null
        var birthday: String? = null
        var gender: String? = null
        var comment: String? = null
        var cached = false
        var testAccount = false
        var gameFriend = false
        var relationRoute = HiveRelationRoute.NONE
    }

    /** One entry of the profile server's answer: a user's current name and image. */
    class ProfileGetUser(val userId: String, val profileName: String, val profileImg: String)

    class SocialBadge {
        var messageCount = 0
    }

    /** Paging of a friend or invitation list. */
    class GetFriendsParam {
        var page = 1
        var count = 0

        fun toDataModel(json: JSONObject) {
            page = json.optInt("page", 1)
            count = json.optInt("count", 0)
        }
    }

    /** A friend request to the user uid. */
    class FriendsRequestParam {
        var uid = ""

        fun toDataModel(json: JSONObject) {
            uid = json.getString("uid")
        }
    }

    /** Friend requests to the Facebook friends fbidList (comma separated). */
    class FriendsFacebookRequestParam {
        var fbidList = ""

        fun toDataModel(json: JSONObject) {
            fbidList = json.getString("fbid_list")
        }
    }

    class FriendsRejectRequestParam {
        var uid = ""

        fun toDataModel(json: JSONObject) {
            uid = json.getString("uid")
        }
    }

    class FriendsReceiveListParam {
        var page = 1
        var count = 0

        fun toDataModel(json: JSONObject) {
            page = json.optInt("page", 1)
            count = json.optInt("count", 0)
        }
    }

    class GuestAuthParam(var guestUid: String = "") {
        fun toDataModel(json: JSONObject) {
            guestUid = json.getString("guest_uid")
        }
    }

    /** Makes a guest account with the key a guest-key request returned. */
    class GuestGenerateParam(var guestKey: String = "")

    class GuestLoginParam(var guestUid: String = "", var guestKey: String = "")

    class GuestStatusSaveDataParam {
        var guestUid = ""

        fun toDataModel(json: JSONObject) {
            guestUid = json.getString("guest_uid")
        }
    }

    /** A message to uid or vid (either may list several, comma separated). */
    class MessageContent {
        var uid = ""
        var vid = ""
        var message = ""
        var imageUrl = ""
        var thumbnailUrl = ""
        var push = false
        var invite = false

        fun toDataModel(json: JSONObject) {
            uid = json.optString("uid")
            vid = json.optString("vid")
            message = json.getString("text")
            imageUrl = json.optString("picture")
            thumbnailUrl = json.optString("thumbnail")
            push = json.optBoolean("push")
            invite = json.optBoolean("invite")
        }
    }

    class UploadSaveDataParam {
        var data = ""

        fun toDataModel(json: JSONObject) {
            data = json.getString("data")
        }
    }

    class WallWriteParam {
        var text = ""
        var picture = ""

        fun toDataModel(json: JSONObject) {
            text = json.getString("text")
            picture = json.optString("picture")
        }
    }

    /** image: the picture's bytes in Base64. */
    class UploadImageParam {
        var image = ""
        var fileName = ""

        fun toDataModel(json: JSONObject) {
            image = json.getString("image")
            fileName = json.optString("file_name")
        }
    }

    @JvmStatic
    fun asyncRequest(subPath: String, jsonData: JSONObject?, listener: AsyncRequestListener): Int {
        if (social == null) {
            listener.onComplete(libraryMissingError, null)
            return -9
        }
        return SocialHiveImpl.asyncRequest(subPath, jsonData, listener)
    }

    @JvmStatic
    fun getMyProfile(listener: ProfileListener) {
        if (social == null) listener.onProfile(libraryMissingError, null) else SocialHiveImpl.getMyProfile(listener)
    }

    @JvmStatic
    fun setMyProfile(displayName: String?, listener: ProfileListener) {
        if (social == null) listener.onProfile(libraryMissingError, null) else SocialHiveImpl.setMyProfile(displayName, listener)
    }

    @JvmStatic
    fun getProfiles(vidList: Array<String>?, listener: ProfileListener) {
        if (social == null) listener.onProfile(libraryMissingError, null) else SocialHiveImpl.getProfiles(vidList, listener)
    }

    @JvmStatic
    fun getFriends(friendType: FriendType, listener: ProfileListener) {
        if (social == null) listener.onProfile(libraryMissingError, null) else SocialHiveImpl.getFriends(friendType, listener)
    }

    @JvmStatic
    fun sendMessage(messageContent: MessageContent, listener: SendMessageListener) {
        if (social == null) listener.onSendMessage(libraryMissingError) else SocialHiveImpl.sendMessage(messageContent, listener)
    }

    @JvmStatic
    fun sendInvitationMessage(messageContent: MessageContent, listener: SendMessageListener) {
        if (social == null) listener.onSendMessage(libraryMissingError) else SocialHiveImpl.sendInvitationMessage(messageContent, listener)
    }

    @JvmStatic
    fun getBadgeInfo(listener: SocialBadgeListener) {
        if (social == null) listener.onSocialBadge(libraryMissingError, null) else SocialHiveImpl.getBadgeInfo(listener)
    }

    @JvmStatic
    fun showHiveDialog(hiveDialogType: HiveDialogType, vid: String, additionalInfo: String?, listener: ShowHiveDialogListener) {
        social?.showHiveDialog(hiveDialogType, vid, additionalInfo, listener) ?: listener.onShowHiveDialog(libraryMissingError)
    }

    @JvmStatic
    fun showHiveDialog(subpath: String, listener: ShowHiveDialogDataListener): Int =
        social?.showHiveDialog(subpath, listener) ?: listener.onShowHiveDialogWithData(libraryMissingError, null).let { -9 }
}
