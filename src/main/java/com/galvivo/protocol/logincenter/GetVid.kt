package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Maps the uid_list, the vid of each ("0" where none), in the order sent.
 */
class GetVid : LoginCenter() {
    lateinit var response: GetVidResponse
        private set

    class GetVidResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        val vidList = ArrayList<String>()

        init {
            contentJSONObject.optJSONArray("vid_list")?.let { list ->
                for (i in 0 until list.length()) vidList.add(list.optString(i))
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getVid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = GetVidResponse(coreResponse)
    }
}
