/*
 * Sends a request to a URL chosen from subPath and keeps the reply as a response with only the
 * shared error fields.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * 拼接api所需参数
 * subPath 拼接至api地址的后缀
 */

class UndefinedRequest : SocialApi() {

    override fun toCoreRequest(): Request {
        // subPath is appended with no separator, so any slash must be part of it. A blank value
        // such as " " switches to deviceRegistered.
        coreRequest.url =
            if (subPath.isNotBlank())
                UrlManager.SocialApi.undefinedRequest + subPath
            else //没有后缀时使用 deviceRegistered api
                UrlManager.SocialApi.deviceRegistered

        return super.toCoreRequest()
    }

    lateinit var response: UndefinedRequestResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UndefinedRequestResponse(coreResponse)
    }

    class UndefinedRequestResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
