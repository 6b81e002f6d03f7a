/*
 * Requests a user record from the v2 user endpoint, sending a cookies entry in the JSON body, and
 * parses the user's profile fields from a successful reply. The key is added at construction.
 * subPath must be set before toCoreRequest joins it onto the URL. The fields are read only after
 * SocialApiResponse has set errorCode.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 请求参数：
 * @param cookies cookie
 *
 * 回應參數：
 * @param type user type
 * @param uid unique id
 * @param id user id
 * @param name user name
 * @param country user country
 * @param picture user picture
 * @param comment user comment
 * @param cached cached
 * @param isTestAccount 1:測試帳號
 */

class UserEx : SocialApi() {
    init {
        // Runs at construction, so the key is in jsonBody before toCoreRequest serializes it.
        jsonBody.put(HiveKeys.KEY_cookies)
    }

    override fun toCoreRequest(): Request {
        // Example: subPath "123" gives userV2 + "/123"; an empty subPath leaves a trailing slash.
        coreRequest.url = UrlManager.SocialApi.userV2 + "/" + subPath
        return super.toCoreRequest()
    }

    lateinit var response: UserExResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserExResponse(coreResponse)
    }

    class UserExResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        var type :String = ""
        var uid :String = ""
        var id :String = ""
        var name :String = ""
        var country :String = ""
        var picture :String = ""
        var comment :String = ""
        var cached :Boolean = false
        var isTestAccount :Boolean = false

        init {
            // Parsing is skipped unless error_code was 0, and every field then keeps its default.
            if (isSuccess) {
                try {
                    contentJSONObject.run {
                        type = optString("type")
                        uid = optString("uid")
                        id = optString("id")
                        name = optString("name")
                        country = optString("country")
                        picture = optString("picture")
                        comment = optString("comment")
                        cached = optBoolean("cached")
                        // Only the value 1 marks a test account; 0, 2 or any other value gives
                        // false.
                        isTestAccount = optInt("is_test_account") == 1
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A parse failure makes isSuccess false even though error_code was 0.
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
