/*
 * Builds the request that asks the active-user service for agreement data and turns the reply into
 * a GetAgreementResponse. The init block fills jsonBody with its keys. toCoreRequest sets the
 * agreement URL before the base class builds the Request. toResponse wraps the reply once it
 * arrives. Parsing also copies app index, country, timezone, company and game values into
 * Configuration, so handling a reply changes shared state beyond this object.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Configuration
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class GetAgreement : ActiveUser() {
    /**
     * Assigned only in toResponse, and lateinit, so reading it before a reply has been handled
     * throws.
     */
    lateinit var response: GetAgreementResponse
        private set

    /**
     * All parsing runs in the constructor; when the call did not succeed, every field keeps the
     * default declared below.
     */
    class GetAgreementResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * -1 survives when the call fails or no agreement object arrives; if the object is present
         * but lacks show, optInt yields 0 instead.
         */
        var agreement_show = -1
        var agreement_version = -1
        var agreement_url: String = ""
        var agreement_review_url: String = ""
        var agreement_scheme: String = ""
        /**
         * Starts true, but becomes false when an agreement object arrives without is_show_terms,
         * because optBoolean falls back to false.
         */
        var typeTerms = true
        var agreement_ex_show = -1
        var agreement_ex_url: String = ""
        var appindex = -1
        var hive_country: String? = ""
        var company: String = ""
        var companyName: String = ""
        var gameId: String = ""
        var typeSms = false
        var timezone : JSONObject? = null
        var companyIndex = 0

        init {
            try {
                // Only a reply seen while no base time is set can set it; later replies leave the
                // base time alone.
                if (!HiveTime.isSetBaseTime()) {
                    val date_string = coreResponse.header.get("Date") as String?
                    if (date_string != null) {
                        // The pattern matches the HTTP Date header form with English day and month
                        // names; Locale.US keeps them parsable whatever the device locale is.
                        val time = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US).parse(date_string)
                        if (time != null) HiveTime.setBaseTime(Timestamp(time.time))
                    }
                }
            } catch (e: Exception) {
                // A header that cannot be parsed is only logged; it does not mark the response as
                // failed or stop body parsing.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }
            if (isSuccess) {
                try {
                    // JSON String parsing
                    contentJSONObject.optJSONObject("agreement")?.let { agreement ->
                        agreement_show = agreement.optInt("show")
                        agreement_version = agreement.optInt("version")
                        agreement_url = agreement.optString("url")
                        agreement_review_url = agreement.optString("review_url")
                        agreement_scheme = agreement.optString("scheme")
                        typeTerms = agreement.optBoolean("is_show_terms")
                        typeSms = agreement.optBoolean("is_show_sms")
                    }
                    // agreement_ex_show becomes 1 whenever the object exists, even if its url is
                    // empty, and 0 when it is absent.
                    contentJSONObject.optJSONObject("agreement_ex")?.let { ex ->
                        agreement_ex_show = 1
                        agreement_ex_url = ex.optString("url")
                    } ?: run {
                        agreement_ex_show = 0
                    }
                    appindex = contentJSONObject.optInt("appindex")
                    Configuration.appindex = appindex
                    // optString returns "" for a missing key, so a reply without hive_country
                    // still overwrites the Configuration value with an empty string.
                    contentJSONObject.optString("hive_country").let {
                        hive_country = it
                        Configuration.hiveCountry = it
                    }
                    // Unlike the values around it, timezone is written to Configuration only when
                    // present, so a reply without it keeps the earlier setting.
                    contentJSONObject.optJSONObject("timezone")?.let { time ->
                        timezone = time;
                        Configuration.timezone = time
                    }
                    company = contentJSONObject.optString("company")
                    Configuration.company = company
                    companyName = contentJSONObject.optString("company_name")
                    Configuration.companyName = companyName

                    companyIndex = contentJSONObject.optInt("company_index")
                    Configuration.companyIndex = companyIndex

                    gameId = contentJSONObject.optString("game_id")
                    Configuration.gameId = gameId

                    // Falls back to 0 when the reply has no min_google_play_services.
                    Configuration.minGooglePlayServices = contentJSONObject.optInt("min_google_play_services", 0)
                } catch (e: Exception) {
                    // Configuration values written before the exception stay in place, while errno
                    // -1 marks this response failed.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
    
    override fun toCoreRequest(): Request {
        // The URL is set first so the Request built by the base class carries it.
        coreRequest.url = UrlManager.ActiveUser.getGetAgreement()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // super.toResponse runs first, then the typed response is built from the same
        // coreResponse.
        response = GetAgreementResponse(coreResponse)
    }

    /**
     * Runs on construction, so the body keys are in place before toCoreRequest is ever called.
     */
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
