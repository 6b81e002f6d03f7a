/*
 * Requests the current user's profile from the v2 me endpoint and parses the same profile fields
 * as UserMe into UserMeExResponse. Only the URL differs from UserMe. The body, headers and
 * encryption follow requestType through SocialApi, and the fields are read only when error_code is
 * 0.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * 回應參數：
 * @param uid user unique id
 * @param id user id
 * @param name user name
 * @param email user email
 * @param fbid fbid
 * @param picture picture
 * @param country user country
 * @param birthday user birthday
 * @param gender user gender
 * @param comment comment
 * @param isTestAccount 是否為測試帳號
 * @param cached cached
 */

class UserMeEx : SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMeV2
        return super.toCoreRequest()
    }

    /**
     * Assigned by toResponse on each reply, replacing any earlier value; reading it before the
     * first reply throws UninitializedPropertyAccessException.
     */
    lateinit var response: UserMeExResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeExResponse(coreResponse)
    }

    class UserMeExResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var uid :String = ""
        var id :String = ""
        var name :String = ""
        var email :String = ""
        var fbid :String = ""
        var picture :String = ""
        var country :String = ""
        var birthday :String = ""
        var gender :String = ""
        var comment :String = ""
        var isTestAccount :Boolean = false
        var cached :Boolean = false

        init {
            // isSuccess already reflects error_code from the parent init, so on failure every
            // field keeps its empty or false default.
            if (isSuccess) {
                try {
                    contentJSONObject.run {
                        uid = optString("uid")
                        id = optString("id")
                        name = optString("name")
                        email = optString("email")
                        fbid = optString("fbid")
                        picture = optString("picture")
                        country = optString("country")
                        birthday = optString("birthday")
                        gender = optString("gender")
                        comment = optString("comment")
                        isTestAccount = optInt("is_test_account") != 0
                        cached = optBoolean("cached")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A throw while copying fields overrides the earlier success: errorCode goes
                    // back to -1 and errorMsg holds the exception text.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
