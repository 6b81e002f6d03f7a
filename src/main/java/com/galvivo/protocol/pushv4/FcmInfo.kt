package com.galvivo.protocol.pushv4

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Asks for the Firebase settings (api key, project, application and sender id) of this app.
 */
class FcmInfo : PushV4() {
    init {
        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.fcmInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FcmInfoResponse(coreResponse)
    }

    lateinit var response: FcmInfoResponse
        private set

    class FcmInfoResponse(coreResponse: Response) : PushV4Response(coreResponse) {
        private val fcmInfo = contentJSONObject.optJSONObject("fcm_info")

        val apiKey: String? = fcmInfo?.optString("api_key")
        val projectId: String? = fcmInfo?.optString("project_id")
        val applicationId: String? = fcmInfo?.optString("application_id")
        val senderId: String = fcmInfo?.optString("sender_id") ?: ""

        /** True when any of the api key, project id or application id is missing. */
        val isInvalidFcmInfo: Boolean
            get() = apiKey.isNullOrBlank() || projectId.isNullOrBlank() || applicationId.isNullOrBlank()

        val isEmptySenderId: Boolean
            get() = senderId.isBlank()

        /** The server's verdict, or the network's when no answer came. */
        val reason: String
            get() = if (result.isSuccess) "($resultCode) $resultMsg" else result.toString()
    }
}
