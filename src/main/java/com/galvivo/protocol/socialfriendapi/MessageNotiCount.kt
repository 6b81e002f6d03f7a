/*
 * Asks the messageNotiCount endpoint for the number of messages and exposes it as messageCount.
 * The URL is set in toCoreRequest before the base builds the body. toResponse parses the reply
 * into response, and parsing errors are turned into a failed status rather than thrown.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class MessageNotiCount: SocialFriendApi()
{
    //region Request
    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.SocialFriendApi.messageNotiCount
        return super.toCoreRequest()
    }
    //endregion

    lateinit var response: MessageNotiCountResponse
        private set

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(coreResponse)
    }

    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
    {
        var messageCount: Int = 0

        init
        {
            try
            {
                if(isSuccess)
                {
                    // A missing data object falls back to 0 through the elvis operator, and a
                    // missing messages_count also gives 0 from optInt, so an absent count and a
                    // real zero look the same.
                    messageCount = contentJSONObject.optJSONObject("data")?.optInt("messages_count") ?: 0
                }
            }catch (e: Exception){
                Logger.protocolLog("$e",Logger.LogType.Warning)
                // -1 flips isSuccess to false while messageCount keeps its last value.
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
}
