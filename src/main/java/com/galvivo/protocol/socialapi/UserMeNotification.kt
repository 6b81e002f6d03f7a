/*
 * Sends a uid_list entry to the me-notifications endpoint and keeps only the shared error fields
 * of the reply.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 請求參數:
 * @param uid_list user unique id 列表
 */

class UserMeNotification : SocialApi() {
    init {
        // Added at construction, before toCoreRequest serializes jsonBody or, when requestType is
        // 1, encrypts it.
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMeNotifications
        return super.toCoreRequest()
    }

    lateinit var response: UserMeNotificationResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeNotificationResponse(coreResponse)
    }

    class UserMeNotificationResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
