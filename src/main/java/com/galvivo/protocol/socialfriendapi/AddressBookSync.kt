/*
 * Sends the address-book sync request. jsonBody is seeded with the address key at construction,
 * the URL is set just before the base request is built, and the reply is stored without extra
 * parsing.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class AddressBookSync : SocialFriendApi() {

    class AddressBookSyncResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

    lateinit var response: AddressBookSyncResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.addressBookSync
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddressBookSyncResponse(coreResponse)
    }

    init {
        jsonBody.put(HiveKeys.KEY_address)
    }
}
