/*
 * Writes a message through the messageWrite endpoint. The six body fields are registered in
 * jsonBody at construction, toCoreRequest adds the URL, and the base serializes the body. The
 * reply is parsed into uid, fbid and two result flags, which stay at their defaults unless
 * error_code is 0.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class MessageWrite(): SocialFriendApi()
{
    //region Body
    init
    {
        // The init block runs at construction, so these entries are in jsonBody before
        // toCoreRequest calls putCI and turns the body into bytes.
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_text)
        jsonBody.put(HiveKeys.KEY_picture)
        jsonBody.put(HiveKeys.KEY_thumbnail)
        jsonBody.put(HiveKeys.KEY_push)
        jsonBody.put(HiveKeys.KEY_invite)
    }
    //endregion

    //region Request
    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.SocialFriendApi.messageWrite
        return super.toCoreRequest()
    }
    //endregion

    lateinit var response: MessageWriteResponse
        private set

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = MessageWriteResponse(coreResponse)
    }

    class MessageWriteResponse(coreResponse: Response): SocialFriendApiResponse(coreResponse)
    {
        /**
         * Each field keeps its default ("" or false) when the reply fails or parsing throws.
         */
        var uid: String = ""

        var fbid: String = ""

        var pushResult: Boolean = false

        var inviteResult: Boolean = false

        init
        {
            try
            {
                if(isSuccess)
                {
                    // optString and optBoolean return "" and false for missing keys, so a success
                    // reply without these fields still leaves defaults rather than throwing.
                    uid = contentJSONObject.optString("uid")
                    fbid = contentJSONObject.optString("fbid")
                    pushResult = contentJSONObject.optBoolean("push_result")
                    inviteResult = contentJSONObject.optBoolean("invite_result")
                }
            }catch (e: Exception){
                Logger.protocolLog("$e",Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
}
