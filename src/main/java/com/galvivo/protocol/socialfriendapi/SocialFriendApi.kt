/*
 * Base for the social friend calls. Subclasses set coreRequest.url and then call toCoreRequest
 * here, which adds CI data, headers and the serialized JSON body. Replies are wrapped in
 * SocialFriendApiResponse, whose error_code decides isSuccess for every subclass response.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

//region SocialFriendApi
open class SocialFriendApi: ProtocolRequest()
{
    //region Header
    override fun toCoreRequest(): Request
    {
        // putCI must come before toString, or its entries would be missing from the sent bytes.
        jsonBody.putCI()
        coreRequest.header["Accept"] = Request.ContentType.JSON.value
        // The body is JSON text but goes out as plain text, while Accept asks for JSON back.
        coreRequest.contentType = Request.ContentType.TEXT_PLAIN
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }
    //endregion

    override fun toResponse(coreResponse: Response){}

    open class SocialFriendApiResponse(coreResponse: Response) :
        ProtocolResponse(coreResponse)
    {
        var errorCode: Int

        var errorMsg: String

        /**
         * Success means the server's error_code is 0, not merely a successful transport.
         */
        override val isSuccess: Boolean
            get() = errorCode == 0

        init
        {
            // Starting at -1 keeps a transport failure marked unsuccessful, since parsing is
            // skipped then.
            errorCode = -1
            errorMsg = ""

            try
            {
                if(coreResponse.isSuccess)
                {
                    // getInt throws when error_code is absent or not numeric; the catch below then
                    // restores -1.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }

            }catch (e: Exception){
                Logger.protocolLog("$e",Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
}
//endregion
