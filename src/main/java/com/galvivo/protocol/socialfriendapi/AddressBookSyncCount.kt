/*
 * Calls the addressBookSyncCount endpoint. toResponse wraps the reply, and
 * AddressBookSyncCountResponse reads is_mdn and sync_count from the data object of a successful
 * response.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class AddressBookSyncCount : SocialFriendApi() {

    class AddressBookSyncCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        /**
         * The defaults false and 0 remain when the call failed or the data object is missing.
         */
        var isMdn = false
        var syncCount = 0

        init {
            if (isSuccess) {
                try {
                    val dataObject: JSONObject? = contentJSONObject.optJSONObject("data")
                    // Example: data {"is_mdn": true, "sync_count": 3} gives isMdn true and
                    // syncCount 3; a missing field falls back to false or 0.
                    dataObject?.let {
                        isMdn = it.optBoolean("is_mdn")
                        syncCount = it.optInt("sync_count")
                    }

                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }

    lateinit var response: AddressBookSyncCountResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.addressBookSyncCount
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddressBookSyncCountResponse(coreResponse)
    }
}
