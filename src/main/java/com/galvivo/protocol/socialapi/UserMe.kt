/*
 * Requests the current user's profile from the userMe endpoint and, when the reply has error_code
 * 0, copies the profile fields into UserMeResponse. Nothing is added to jsonBody, so the body is
 * whatever the SocialApi path builds for the configured requestType. The response keeps the shared
 * error fields and adds the profile to them.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * 回應參數: API回傳參數
 * @param uid user unique id
 * @param id user id
 * @param name 用戶名稱
 * @param email 用戶郵件信箱
 * @param fbid 用戶fbid
 * @param picture 用戶圖片
 * @param country user country
 * @param birthday user birthday
 * @param gender user gender
 * @param comment comment
 * @param isTestAccount 是否為測試帳號
 * @param cached cached
 */

class UserMe : SocialApi() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMe
        return super.toCoreRequest()
    }

    /**
     * Set only by toResponse; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var response: UserMeResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeResponse(coreResponse)
    }

    class UserMeResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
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
            // The SocialApiResponse init has already set errorCode when this runs. A failed call
            // or a non-zero error_code therefore leaves every field empty or false.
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
                    // Any exception while reading makes the whole response a failure with
                    // errorCode -1, even after a good error_code.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
