/*
 * Builds the provision GetInfo call. The constructor puts thirteen app, device, locale and time
 * keys into jsonBody. toCoreRequest points the shared coreRequest at the GetInfo URL, then hands
 * off to Provision. toResponse wraps the reply in GetInfoResponse, whose only effect is a side
 * effect: when the body holds data.mirror as an object, it replaces the process-wide
 * UrlManager.mirrorUrl, so later requests see the new mirror domains.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class GetInfo : Provision() {

  // Provision GetInfo Request Data Switch Params
  //-------------------------------------------------------------
  init {
    jsonBody.put(KEY_appid)
    jsonBody.put(KEY_app_version)
    jsonBody.put(KEY_advertising_id)
    jsonBody.put(KEY_android_id)
    jsonBody.put(KEY_country)
    jsonBody.put(KEY_language)
    jsonBody.put(KEY_game_language)
    jsonBody.put(KEY_did)
    jsonBody.put(KEY_mdn)
    jsonBody.put(KEY_timezone_offset)
    jsonBody.put(KEY_timestamp)
    jsonBody.put(KEY_agreement)
    jsonBody.put(KEY_hive_certification_key)
  }


  // Provision GetInfo Request Data Switch Options
  //-------------------------------------------------------------
  internal override fun toCoreRequest(): Request {
    coreRequest.url = UrlManager.Provision.getInfo
    // The URL is assigned before super.toCoreRequest(), so the Request it returns already carries
    // this endpoint.
    return super.toCoreRequest()
  }

  // Provision GetInfo Response Data Switch Declare
  //-------------------------------------------------------------
  internal override fun toResponse(coreResponse: Response) {
    super.toResponse(coreResponse)
    response = GetInfoResponse(coreResponse)
  }

  /**
   * Because this is lateinit, reading it before toResponse has run throws
   * UninitializedPropertyAccessException.
   */
  lateinit var response: GetInfoResponse
    private set

  // Provision GetInfo Response Data Class
  //-------------------------------------------------------------
  internal class GetInfoResponse
  constructor(coreResponse: Response) : ProvisionResponse(coreResponse) {

    // Provision GetInfo Response Sort by JSON Structure
    //-----------------------------------------------------------

    init
    {
      // Data Domain Urls
      val data = contentJSONObject.optJSONObject("data")
      // No isSuccess check guards this, so a mirror object is applied whatever the result code. A
      // data or mirror value that is missing or is not an object leaves mirrorUrl untouched.
      if (data != null) {
        val mirrorJSONObj = data.optJSONObject("mirror")
        if (mirrorJSONObj != null) {
          UrlManager.mirrorUrl = mirrorJSONObj
        }
      }
    }
  }
}
