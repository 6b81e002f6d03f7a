package com.galvivo.protocol.datastore

import com.galvivo.core.Request
import com.galvivo.protocol.UrlManager

/**
 * Reads every key and value the player keeps.
 */
class GetUserKey : DataStore() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.getUserKey
        return super.toCoreRequest()
    }
}
