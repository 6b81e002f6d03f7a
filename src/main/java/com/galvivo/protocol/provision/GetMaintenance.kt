/*
 * Requests maintenance information. Eleven app, locale, device, server and country keys go into
 * jsonBody. toCoreRequest sets the maintenance URL on coreRequest before delegating to Provision,
 * and toResponse wraps the reply in GetMaintenanceResponse. That response exposes the raw data
 * object and its maintenance array; both stay null unless the call succeeded and the fields are
 * present. An exception thrown while reading turns the response into a failure with resultCode -1.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

internal class GetMaintenance : Provision() {
  init
  {
    jsonBody.put(KEY_appid)
    jsonBody.put(KEY_app_version)
    jsonBody.put(KEY_app_version_display)
    jsonBody.put(KEY_language)
    jsonBody.put(KEY_game_language)
    jsonBody.put(KEY_did)
    jsonBody.put(KEY_timezone_offset)
    jsonBody.put(KEY_timestamp)
    jsonBody.put(KEY_hive_country)
    jsonBody.put(KEY_server_id)
    jsonBody.put(KEY_hive_certification_key)
  }
  // Provision GetMaintenance Request Data Switch Options
  //-------------------------------------------------------------
  internal override fun toCoreRequest (): Request
  {
    coreRequest.url = UrlManager.Provision.getMaintenance
    return super.toCoreRequest()
  }

  // Provision GetMaintenance Response Data Switch Declare
  //-------------------------------------------------------------
  internal override fun toResponse (coreResponse: Response)
  {
    super.toResponse(coreResponse)
    response = GetMaintenanceResponse(coreResponse)
  }

  lateinit var response: GetMaintenanceResponse
    private set

  // Provision GetMaintenance Response Data Class
  //-------------------------------------------------------------
  internal class GetMaintenanceResponse
    constructor(coreResponse: Response) : ProvisionResponse(coreResponse)
  {
    // Stays null on a failed call, or when data or its maintenance entry is absent.
    var maintenanceInfoJSONArray: JSONArray? = null
    var data: JSONObject? = null

    init
    {
      if (isSuccess)
      {
        try
        {
          data = contentJSONObject.optJSONObject("data")
          if (data != null)
          {
            // data is a mutable property, so Kotlin cannot smart-cast it after the null check and
            // needs !!. A maintenance value that is missing or is not an array gives null.
            maintenanceInfoJSONArray = data!!.optJSONArray("maintenance")
          }
        }
        catch (e: Exception)
        {
          Logger.protocolLog("$e", Logger.LogType.Warning)
          // Overwrites the result so callers treat a parse exception like a failed call, even
          // though the server reported success.
          resultCode = -1
          resultMsg = "[Exception] $e"
        }
      }
    }
  }
}
