/*
 * Sends the metadata-init request, with eleven app, OS, country and time keys as a JSON-typed
 * body, and turns the reply into typed settings. MetadataInitInteractionResponse first tries to
 * seed HiveTime.baseTime from the HTTP Date header, independent of success. Then, only on success
 * with a data object, it fills each field through setData. Fields keep their declared defaults
 * when the call fails. A failure inside setData is logged and marks the response failed with
 * resultCode -1.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal class MetadataInitInteraction : Provision() {

  // Provision MetadataInitInteraction Request Data Switch Params
  //-------------------------------------------------------------
  init
  {
    jsonBody.put(KEY_appid)
    jsonBody.put(KEY_app_version)
    jsonBody.put(KEY_app_version_display)
    jsonBody.put(KEY_os)
    jsonBody.put(KEY_sdk_version)
    jsonBody.put(KEY_country)
    jsonBody.put(KEY_device_country)
    jsonBody.put(KEY_os_version)
    jsonBody.put(KEY_timestamp)
    jsonBody.put(KEY_timezone_offset)
    jsonBody.put(KEY_hive_certification_key)
  }

  // Provision MetadataInitInteraction Request Data Switch Options
  //-------------------------------------------------------------
  internal override fun toCoreRequest(): Request
  {
    coreRequest.url = UrlManager.Provision.metadataInitInteraction
    // This is the only request in this package that sets the content type explicitly, and it does
    // so before super builds the Request.
    coreRequest.contentType = Request.ContentType.JSON
    return super.toCoreRequest()
  }

  // Provision MetadataInitInteraction Response Data Switch Declare
  //-------------------------------------------------------------
  internal override fun toResponse(coreResponse: Response)
  {
    super.toResponse(coreResponse)
    response = MetadataInitInteractionResponse(coreResponse)
  }

  lateinit var response: MetadataInitInteractionResponse
    private set

  // Provision MetadataInitInteraction Response Data Class
  //-------------------------------------------------------------
  internal class MetadataInitInteractionResponse
  constructor(coreResponse: Response) : ProvisionResponse(coreResponse)
  {
    var dataJSONObject: JSONObject? = null

    var maintenanceInfoJSONArray: JSONArray? = null
    var hiveCountry: String = ""

    var timezone: JSONObject? = null

    var whiteListDomains: JSONArray? = null

    var minGooglePlayServices: Int = 0

    var googleLegacySupport : Boolean = false

    var company : String = ""

    var companyName : String = ""

    var companyIndex : Int = 0

    // The default -1 survives only when setData never runs. Once it runs, a missing appindex
    // becomes 0, because optInt defaults to 0.
    var appindex : Int = -1

    var gameId : String = ""

    var isOfflineMode : Boolean = false

    var isCcuDeactivate: Boolean = false

    // Provision MetadataInitInteraction Response Sort by JSON Structure
    //-----------------------------------------------------------
    init
    {
      // Take the server's HTTP Date header as base time if none is set yet
      try
      {
        // Skipped whenever HiveTime already reports a base time, so an existing value is never
        // overwritten here. A header value that is not a String fails the cast and lands in the
        // catch below.
        if (!HiveTime.isSetBaseTime) {
          val headerDate = header["Date"] as String?
          if (headerDate != null) {
            // The pattern follows the RFC 1123 HTTP date form: weekday, day, month, year, time and
            // zone. Locale.US keeps the English day and month names parsable under any device
            // locale.
            val format = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US)
            format.parse(headerDate)?.let {
              HiveTime.baseTime = Timestamp(it.time)
            }
          }
        }
      }
      catch (e: Exception) {
        // A bad header only logs; unlike a failure in setData, it leaves resultCode and isSuccess
        // unchanged.
        Logger.protocolLog("$e", Logger.LogType.Warning)
      }

      if (isSuccess)
      {
        try
        {
          contentJSONObject.optJSONObject("data")?.let {
            setData(it)
          }
        }
        catch (e: Exception)
        {
          Logger.protocolLog(e.toString(), Logger.LogType.Warning)
          resultCode = -1
          resultMsg = "[Exception] $e"
        }
      }
    }

    @Throws(Exception::class)
    fun setData(data: JSONObject) {
      dataJSONObject = data
      maintenanceInfoJSONArray = data.optJSONArray("maintenance")
      hiveCountry = data.optString("hive_country")
      timezone = data.optJSONObject("timezone")
      whiteListDomains = data.optJSONArray("white_list")
      // Missing numeric keys fall back to 0, here explicitly and for company_index implicitly.
      // Missing string fields fall back to "" through optString.
      minGooglePlayServices = data.optInt("min_google_play_services", 0)
      googleLegacySupport = convertProvisionFlagResponse(data.optString("google_legacy_support"))
      company = data.optString("company")
      companyName = data.optString("company_name")
      companyIndex = data.optInt("company_index")
      appindex = data.optInt("appindex")
      gameId = data.optString("game_id")
      isOfflineMode = convertProvisionFlagResponse(data.optString("is_offline_mode"))
      isCcuDeactivate = convertProvisionFlagResponse(data.optString("is_ccu_deactivate"))
    }
  }
}
