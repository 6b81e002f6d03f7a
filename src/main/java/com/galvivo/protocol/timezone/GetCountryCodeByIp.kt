/*
 * Asks the time-zone service for a country code. TimeZone sends jsonBody as the body,
 * ProvisionResponse reads result_code, and this response then pulls timezone.country_code into
 * hiveCountry.
 */
package com.galvivo.protocol.timezone

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GetCountryCodeByIp : TimeZone() {

    lateinit var response: GetCountryCodeByIpResponse
        private set

    override fun toCoreRequest(): Request  {
        coreRequest.url = UrlManager.TimeZone.getCountryCodeByIp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GetCountryCodeByIpResponse(coreResponse)
    }

    class GetCountryCodeByIpResponse : TimeZone.ProvisionResponse {

        /**
         * Stays empty when the request fails or the reply has no timezone object or country_code.
         */
        var hiveCountry: String = ""

        constructor(coreResponse: Response) : super(coreResponse) {
            // isSuccess needs result_code 0, which the parent constructor has already parsed, so
            // failed replies are never searched for a country.
            if (isSuccess) {
                try {
                    // optJSONObject gives null for a missing or non-object timezone, so the let
                    // body is skipped without an error.
                    contentJSONObject.optJSONObject("timezone")?.let {
                        hiveCountry = it.optString("country_code")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Resetting resultCode makes isSuccess false after a parse error, even when
                    // result_code was 0.
                    this.resultCode = -1
                    this.resultMessge = "[Exception] $e"
                }
            }
        }
    }
}
