/*
 * Performs the provision integration call and sends the widest key set in this package: twenty
 * keys, including OS, device model and SDK version. After Provision has handled the raw reply,
 * IntegrationResponse copies data's did, maintenance array and mirror object into fields. It does
 * this only when isSuccess holds and data is an object. Any exception from setData is logged and
 * recorded as resultCode -1 with an "[Exception]" message. Fields assigned before the throw keep
 * their values.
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

internal class Integration : Provision() {

  // Provision Integration Request Data Switch Params
  //-------------------------------------------------------------
  init {
    jsonBody.put(KEY_appid)
    jsonBody.put(KEY_app_version)
    jsonBody.put(KEY_app_version_display)
    jsonBody.put(KEY_device_country)
    jsonBody.put(KEY_did)
    jsonBody.put(KEY_hive_country)
    jsonBody.put(KEY_language)
    jsonBody.put(KEY_game_language)
    jsonBody.put(KEY_sdk_version)
    jsonBody.put(KEY_os)
    jsonBody.put(KEY_os_version)
    jsonBody.put(KEY_os_api_level)
    jsonBody.put(KEY_device_model)
    jsonBody.put(KEY_advertising_id)
    jsonBody.put(KEY_android_id)
    jsonBody.put(KEY_mdn)
    jsonBody.put(KEY_timezone_offset)
    jsonBody.put(KEY_agreement)
    jsonBody.put(KEY_download)
    jsonBody.put(KEY_hive_certification_key)
  }

  // Provision Integration Request Data Switch Options
  //-------------------------------------------------------------
  internal override fun toCoreRequest(): Request {
    coreRequest.url = UrlManager.Provision.integration
    return super.toCoreRequest()
  }

  // Provision Integration Response Data Switch Declare
  //-------------------------------------------------------------
  internal override fun toResponse(coreResponse: Response) {
    super.toResponse(coreResponse)
    response = IntegrationResponse(coreResponse)
  }

  lateinit var response: IntegrationResponse
    private set

  // Provision Integration Response Data Class
  //-------------------------------------------------------------
  internal class IntegrationResponse
  constructor(coreResponse: Response) : ProvisionResponse(coreResponse) {

    var dataJSONObject: JSONObject? = null

    var maintenanceInfoJSONArray: JSONArray? = null

    var mirrorDomainJSONObject: JSONObject? = null

    // Stays "" when the call failed or data is absent, so callers never see null here.
    var did: String = ""

    // Provision Integration Response Sort by JSON Structure
    //-----------------------------------------------------------
    init {
      if (isSuccess) {
        try {
          // A data value that is missing or is not an object skips setData, leaving every field at
          // its default while the result remains a success.
          contentJSONObject.optJSONObject("data")?.let {
            setData(it)
          }
        }
        catch (e: Exception) {
          Logger.protocolLog("$e", Logger.LogType.Warning)
          resultCode = -1
          resultMsg = "[Exception] $e"
        }
      }
    }

    @Throws(Exception::class)
    fun setData(data: JSONObject) {
      dataJSONObject = data
      // A literal "null" string counts as no value
      var didValue: String? = data.optString("did")
      if (didValue == "null") {
        didValue = null
      }
      // optString gives "" for a missing key. So {"did":"abc"} yields "abc", {"did":"null"} yields
      // "", and an object without did also yields "".
      did = didValue ?: ""
      maintenanceInfoJSONArray = data.optJSONArray("maintenance")
      // The mirror is only stored here; unlike GetInfoResponse, this class does not write
      // UrlManager.mirrorUrl.
      mirrorDomainJSONObject = data.optJSONObject("mirror")
    }
  }
}
