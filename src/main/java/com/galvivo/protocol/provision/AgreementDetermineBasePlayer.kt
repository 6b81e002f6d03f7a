/*
 * Asks the provision service to settle agreement state for a base player, using the app, player,
 * device and agreement fields. The reply is read exactly like a GetAgreement reply.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class AgreementDetermineBasePlayer : Provision() {
    lateinit var response: AgreementDetermineBasePlayerResponse

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.agreementDetermineBasePlayer
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementDetermineBasePlayerResponse(coreResponse)
    }

    /**
     * Inherits GetAgreementResponse's parsing, so the country, the review URL and the agreement
     * and maintenance arrays are filled the same way here.
     */
    class AgreementDetermineBasePlayerResponse(coreResponse: Response) : GetAgreement.GetAgreementResponse(coreResponse)
}
