package com.galvivo.protocol.logincenter

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * Maps the vid_list, the uid of each ("0" where none), in the order sent.
 */
class GetUid : LoginCenter() {
    lateinit var response: GetUidResponse
        private set

    class GetUidResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        val uidList = ArrayList<String>()

        init {
            contentJSONObject.optJSONArray("uid_list")?.let { list ->
                for (i in 0 until list.length()) uidList.add(list.optString(i))
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.getUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = GetUidResponse(coreResponse)
    }
}
