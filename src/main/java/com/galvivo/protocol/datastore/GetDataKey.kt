package com.galvivo.protocol.datastore

import com.galvivo.core.Request
import com.galvivo.protocol.UrlManager

/**
 * Reads every player's value under data_key, keyed by player id.
 */
class GetDataKey : DataStore() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.getDataKey
        return super.toCoreRequest()
    }
}
