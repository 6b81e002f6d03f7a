package com.galvivo.protocol.datastore

import com.galvivo.core.Request
import com.galvivo.protocol.UrlManager

/**
 * Keeps each entry of the data param for the player.
 */
class Insert : DataStore() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.insert
        return super.toCoreRequest()
    }
}
