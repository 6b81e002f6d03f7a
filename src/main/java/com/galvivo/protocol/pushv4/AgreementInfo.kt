package com.galvivo.protocol.pushv4

import com.galvivo.Push
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Asks for the push agreement the server keeps for the player named by the identifier param.
 */
class AgreementInfo : PushV4() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.agreementInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementInfoResponse(coreResponse)
    }

    lateinit var response: AgreementInfoResponse
        private set

    class AgreementInfoResponse(coreResponse: Response) : PushV4Response(coreResponse) {
        /**
         * The kept agreement ({"notice":1,"night":0}); null when the server keeps none for the
         * player or the call failed.
         */
        val remotePush: Push.RemotePush? =
            contentJSONObject.optJSONObject("agreement")?.takeIf { isSuccess }?.let {
                Push.RemotePush(it.optInt("notice") == 1, it.optInt("night") == 1)
            }
    }
}
