package com.galvivo.protocol.datastore

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCheck
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import org.json.JSONObject

/**
 * Base for the data-store calls: subclasses set the URL, DataStoreNetwork sets the params and
 * publicKey (the game's data-store key from the metadata), which is sent as public_key in the JSON
 * body.
 */
open class DataStore : ProtocolRequest() {
    var publicKey = ""

    override fun toCoreRequest(): Request {
        jsonBody.putCheck("public_key", publicKey)
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        response = DataStoreResponse(coreResponse)
    }

    lateinit var response: DataStoreResponse
        private set

    /**
     * Reads result ("success" or "fail"), msg_code, msg and data. On a network failure msg is the
     * network's result and msgCode stays -1.
     */
    class DataStoreResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var msgCode: Int = -1
        var msg: String = coreResponse.result.toString()
        var data: JSONObject? = null

        private var resultText = ""

        override val isSuccess: Boolean
            get() = super.isSuccess && resultText == "success"

        init {
            try {
                if (coreResponse.isSuccess) {
                    resultText = contentJSONObject.getString("result")
                    msgCode = contentJSONObject.optInt("msg_code", -1)
                    msg = contentJSONObject.optString("msg")
                    data = contentJSONObject.optJSONObject("data")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                msgCode = -1
                msg = "[Exception] $e"
            }
        }
    }
}
