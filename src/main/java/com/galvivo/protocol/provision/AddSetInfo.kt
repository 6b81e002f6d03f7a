/*
 * Sends a provision set-info request that combines player, server, SDK, agreement, device and
 * download fields for the app. The fields are put once in init. toCoreRequest only swaps in the
 * addSetInfo URL before the Provision base builds the request, and response can be read only after
 * toResponse.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class AddSetInfo : Provision() {
    lateinit var response: AddSetInfoResponse

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_device)
        jsonBody.put(HiveKeys.KEY_download)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addSetInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddSetInfoResponse(coreResponse)
    }

    /**
     * Parses nothing beyond ProvisionResponse, so success and result values come from the base
     * class alone.
     */
    class AddSetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse)
}
