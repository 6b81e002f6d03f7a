/*
 * Queries the provision service for blocked-country information, sending the app id, a timestamp
 * and a timezone offset along with the certification key. The response keeps the whole "data"
 * object and its maintenance array. It parses them only when ProvisionResponse already reports
 * success. toResponse must run before response is read.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class GetBlockedCountry : Provision() {
    lateinit var response: GetBlockedCountryResponse

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getBlockedCountry
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockedCountryResponse(coreResponse)
    }

    class GetBlockedCountryResponse(coreResponse: Response) : com.galvivo.protocol.provision.Provision.ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        var data: JSONObject? = null

        init {
            if (super.isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.apply {
                        // Set to null when "data" has no maintenance array, while data itself is
                        // still kept.
                        maintenanceInfoJSONArray = optJSONArray("maintenance")
                        data = this
                    }
                } catch (e: Exception) {
                    com.galvivo.core.Logger.protocolLog(e.toString(), com.galvivo.core.Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
