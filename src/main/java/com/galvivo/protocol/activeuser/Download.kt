package com.galvivo.protocol.activeuser

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Reports an install of the app (device, versions of the SDK and its modules, referrer) for the did.
 */
class Download : ActiveUser() {
    lateinit var response: DownloadResponse
        private set

    class DownloadResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getDownload()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DownloadResponse(coreResponse)
    }
}
