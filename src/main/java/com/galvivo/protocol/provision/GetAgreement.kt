/*
 * Fetches terms-agreement data for a device from the provision service. It exposes the service's
 * country, the terms review URL and the raw agreement and maintenance arrays. Parsing runs in the
 * response's init, and only when the base ProvisionResponse already reports success, so on failure
 * the fields keep their empty or null defaults. GetAgreementResponse is open so that other
 * provision calls can reuse this parsing.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class GetAgreement : Provision() {
    lateinit var response: GetAgreementResponse

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_is_exist_mdn)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getAgreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetAgreementResponse(coreResponse)
    }

    open class GetAgreementResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var hiveCountry: String = ""
        var reviewUrl: String = ""
        var agreementJsonArray: JSONArray? = null
        var maintenanceInfoJsonArray: JSONArray? = null

        init {
            if (super.isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.apply {
                        hiveCountry = optString("hive_country")
                        optJSONArray("agreement")?.apply {
                            agreementJsonArray = this
                            // Scans every entry and keeps the last non-blank review_url among
                            // those typed "terms". For entries [terms "a", terms ""], reviewUrl
                            // ends as "a"; for [terms "a", terms "b"] it ends as "b".
                            for (idx in 0 until this.length()) {
                                optJSONObject(idx)?.apply {
                                    val t = optString("type")
                                    val u = optString("review_url")
                                    if (t == "terms") {
                                        if (!u.isNullOrBlank()) reviewUrl = u
                                    }
                                }
                            }
                        }

                        optJSONArray("maintenance")?.apply {
                            maintenanceInfoJsonArray = this
                        }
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
