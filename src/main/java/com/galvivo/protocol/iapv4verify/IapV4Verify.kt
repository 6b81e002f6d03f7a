/*
 * Base for IAP v4 verification calls. Its init adds market, app, device, locale, account, session
 * key and server keys to the JSON body, and subclass inits then add their own keys and set the
 * URL. Subclasses call toCoreRequest last through super: it calls putCI, serializes the body into
 * the request bytes and hands off to ProtocolRequest. toResponse does nothing here, so each
 * subclass builds its own IapV4VerifyResponse, which reads a result code and an optional notice
 * dialog.
 */
package com.galvivo.protocol.iapv4verify

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class IapV4Verify : ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_uid_sessionkey)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_vid_type)
    }

    override fun toCoreRequest(): Request {
        // putCI runs before serialization, so anything it adds to jsonBody is included in the
        // bytes sent.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class IapV4VerifyResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Starts at -1, so a reply that fails at transport level or cannot be parsed reports
         * failure through isSuccess.
         */
        var iapV4VerifyResult: Int = -1
        var iapV4VerifyResultMsg: String = ""
        var title: String = ""
        var message: String = ""
        var email: String = ""
        var mdn: String = ""
        var button: String = ""
        var buttonUrl: String = ""
        var buttonAction: Int = 0
        var isShowDialog: Boolean = false

        init {
            try {
                if (coreResponse.isSuccess()) {
                    // getInt throws if result is missing or not numeric, and the outer catch then
                    // sets -1 with an exception message.
                    iapV4VerifyResult = contentJSONObject.getInt("result")
                    iapV4VerifyResultMsg = contentJSONObject.optString("result_msg")
                    try {
                        val noticeMsgInfo = contentJSONObject.optJSONObject("notice_msg_info")
                        // The dialog is shown only when notice_msg_info exists. An error while
                        // reading it hides the dialog but keeps the result code.
                        if (noticeMsgInfo != null) {
                            title = noticeMsgInfo.optString("title")
                            message = noticeMsgInfo.optString("message")
                            email = noticeMsgInfo.optString("email")
                            mdn = noticeMsgInfo.optString("phone_number")
                            button = noticeMsgInfo.optString("btn_text")
                            // Defaults to 3 when btn_action is absent or not an int.
                            buttonAction = noticeMsgInfo.optInt("btn_action", 3)
                            buttonUrl = noticeMsgInfo.optString("btn_redirect_url")
                            isShowDialog = true
                        } else {
                            isShowDialog = false
                        }
                    } catch (e: Exception) {
                        Logger.protocolLog("create Response Popup-data Exception: $e, \noriginal: \n$contentJSONObject", Logger.LogType.Warning)
                        isShowDialog = false
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                iapV4VerifyResult = -1
                iapV4VerifyResultMsg = "[Exception] $e"
            }
        }

        /**
         * Success means the server result code is 0, not only the transport success that init
         * checks.
         */
        override val isSuccess: Boolean get() {
            return iapV4VerifyResult == 0
        }
    }
}
