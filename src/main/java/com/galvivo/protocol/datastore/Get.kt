package com.galvivo.protocol.datastore

import com.galvivo.core.Request
import com.galvivo.protocol.UrlManager

/**
 * Reads the value the player keeps under data_key.
 */
class Get : DataStore() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.get
        return super.toCoreRequest()
    }
}
