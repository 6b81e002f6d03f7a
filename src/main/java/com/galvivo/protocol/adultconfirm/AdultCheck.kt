package com.galvivo.protocol.adultconfirm

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.activeuser.ActiveUser

/**
 * Asks whether the signed-in user has confirmed being an adult; auth_url (read from the content by
 * the caller) opens the confirmation page when not.
 */
class AdultCheck : ActiveUser() {
    lateinit var response: AdultCheckResponse
        private set

    class AdultCheckResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        var adultConfirmResult: String? = null
        var adultConfirmResultMsg: String? = null

        init {
            adultConfirmResult = contentJSONObject.optString("result", "").ifEmpty { null }
            adultConfirmResultMsg = contentJSONObject.optString("result_msg", "").ifEmpty { null }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AdultConfirm.adultCheck
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AdultCheckResponse(coreResponse)
    }
}
