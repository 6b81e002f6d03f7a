/*
 * Builds the navigation request for the promotion news view and reads back its errors array and
 * result object. The request fields are added once in init. toCoreRequest then calls putCI, points
 * the request at the navigation URL and serializes the body. toResponse has to run before response
 * is read, because that lateinit field is set only there.
 */
package com.galvivo.protocol.promotionv2.newsv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class Navigation : ProtocolRequest() {
    lateinit var response: NavigationResponse

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_game_language)
            put(HiveKeys.KEY_language)
            put(HiveKeys.KEY_hive_country)
            put(HiveKeys.KEY_device_country)
            put(HiveKeys.KEY_server_id)
            put(HiveKeys.KEY_analytics_id)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_app_version)
            put(HiveKeys.KEY_app_version_display)
            put(HiveKeys.KEY_age_gate_u13)
            put(HiveKeys.KEY_hive_theme)
            put(HiveKeys.KEY_timezone)
            put(HiveKeys.KEY_did)
            put(HiveKeys.KEY_vid)
            put(HiveKeys.KEY_vid_type)
            put(HiveKeys.KEY_player_token)
            put(HiveKeys.KEY_uid)
            put(HiveKeys.KEY_additionalinfo)
        }
    }

    override fun toCoreRequest(): Request {
        // Runs before toString, so whatever putCI changes is included in the body bytes.
        jsonBody.putCI()
        coreRequest.url = UrlManager.PromotionV2.navigation
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NavigationResponse(coreResponse)
    }

    class NavigationResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errors: JSONArray? = null
        var resultObject: JSONObject? = null

        init {
            // optJSONArray and optJSONObject return null on a missing key instead of throwing, so
            // absent parts just leave these fields null.
            contentJSONObject.optJSONArray("errors")?.let {
                errors = it
            }

            contentJSONObject.optJSONObject("result")?.let {
                resultObject = it
            }
        }

        /**
         * True only when an errors array came back and is empty; a reply without "errors", or one
         * listing any error, counts as failure.
         */
        override val isSuccess: Boolean
            get() = (errors?.let { errors?.length() == 0 } ?: false)
    }
}
