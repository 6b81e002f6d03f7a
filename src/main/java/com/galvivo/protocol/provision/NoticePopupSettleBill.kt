/*
 * Sends the settle-bill notice popup request. Fifteen keys go into jsonBody, including player id,
 * notice type, interface version and analytics id. toCoreRequest points coreRequest at its URL and
 * then defers to Provision, and toResponse wraps the reply in a response type. That response type
 * adds no fields of its own, so callers read only what ProvisionResponse itself parses.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class NoticePopupSettleBill : Provision() {

  // Provision NoticePopupSettleBill Request Data Switch Params
  //-------------------------------------------------------------
  init
  {
    jsonBody.put(KEY_appid)
    jsonBody.put(KEY_player_id)
    jsonBody.put(KEY_did)
    jsonBody.put(KEY_hive_certification_key)
    jsonBody.put(KEY_notice_type)
    jsonBody.put(KEY_sdk_version)
    jsonBody.put(KEY_interface_version)
    jsonBody.put(KEY_app_version)
    jsonBody.put(KEY_app_version_display)
    jsonBody.put(KEY_server_id)
    jsonBody.put(KEY_country)
    jsonBody.put(KEY_game_language)
    jsonBody.put(KEY_timestamp)
    jsonBody.put(KEY_timezone_offset)
    jsonBody.put(KEY_analytics_id)
  }

  // Provision NoticePopupSettleBill Request Data Switch Options
  //-------------------------------------------------------------
  internal override fun toCoreRequest (): Request
  {
    coreRequest.url = UrlManager.Provision.noticePopupSettleBill
    // The endpoint must be set first, because super.toCoreRequest() builds the Request from
    // coreRequest as it stands.
    return super.toCoreRequest()
  }

  // Provision NoticePopupSettleBill Response Data Switch Declare
  //-------------------------------------------------------------
  internal override fun toResponse (coreResponse: Response)
  {
    super.toResponse(coreResponse)
    response = NoticePopupSettleBillResponse(coreResponse)
  }

  /**
   * Because this is lateinit, reading it before toResponse has run throws
   * UninitializedPropertyAccessException.
   */
  lateinit var response: NoticePopupSettleBillResponse
    private set

  // Provision NoticePopupSettleBill Response Data Class
  //-------------------------------------------------------------
  internal class NoticePopupSettleBillResponse
  /**
   * Has no body; all parsing comes from the ProvisionResponse constructor.
   */
  constructor(coreResponse: Response) : ProvisionResponse(coreResponse)
}
