/*
 * Asks the active-user service for a notice and exposes it through GetNoticeResponse. The request
 * side matches GetAgreement: it uses the same body keys, sets the notice URL before the base class
 * builds the Request, and parses the reply in toResponse. Unlike GetAgreement, parsing touches no
 * Configuration state and only fills this response's own fields.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class GetNotice: ActiveUser() {
    /**
     * Lateinit and assigned only in toResponse; reading it before a reply has been handled throws.
     */
    lateinit var response: GetNoticeResponse
        private set

    class GetNoticeResponse(coreResponse: Response): ActiveUserResponse(coreResponse) {
        /**
         * Stays -1 when the call fails; otherwise it is 1 or 0 depending on whether a notice
         * object came back.
         */
        var notice_show = -1
        var notice_title: String = ""
        var notice_message: String = ""
        var notice_button: String = ""
        var notice_action: Int = -1
        var notice_url: String = ""
        var remaining_time = -1
        var notice_type: Int = 0
        /**
         * Stays null when the notice has no button_list array, since optJSONArray returns null in
         * that case.
         */
        var button_list: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // JSON String parsing

                    contentJSONObject.optJSONObject("notice")?.let { notice ->
                        notice_show = 1
                        notice_type = notice.optInt("type")
                        notice_title = notice.optString("title")
                        notice_message = notice.optString("message")
                        notice_button = notice.optString("button")
                        notice_action = notice.optInt("action")
                        notice_url = notice.optString("url")
                        remaining_time = notice.optInt("remaining_time")
                        button_list = notice.optJSONArray("button_list")
                    } ?: run {
                        notice_show = 0
                    }

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // errno -1 marks the response failed, though notice_show and earlier fields
                    // may already hold parsed values.
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    override fun toCoreRequest(): Request {
        // The URL is set before super so the Request built by the base class carries it.
        coreRequest.url = UrlManager.ActiveUser.getGetNotice()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // super.toResponse runs first, then the typed response is built from the same
        // coreResponse.
        response = GetNoticeResponse(coreResponse)
    }

    init {
        jsonBody put HiveKeys.KEY_agreement_sms
        jsonBody put HiveKeys.KEY_agreement_version
        jsonBody put HiveKeys.KEY_api
        jsonBody put HiveKeys.KEY_appid
        jsonBody put HiveKeys.KEY_appversion
        jsonBody put HiveKeys.KEY_app_version_display
        jsonBody put HiveKeys.KEY_country
        jsonBody put HiveKeys.KEY_did
        jsonBody put HiveKeys.KEY_game_language
        jsonBody put HiveKeys.KEY_hive_country
        jsonBody put HiveKeys.KEY_language
        jsonBody put HiveKeys.KEY_mdn
        jsonBody put HiveKeys.KEY_platform
        jsonBody put HiveKeys.KEY_server_id
        jsonBody put HiveKeys.KEY_timezone
    }
}
