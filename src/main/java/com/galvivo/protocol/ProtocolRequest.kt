/*
 * Base request: a core Request carrying an agent header and sendObserver set, plus a JSON body
 * built by setParam. Protocol calls toCoreRequest and then toResponse on the same instance.
 * Subclasses override these two to build the wire request and read its result.
 */
package com.galvivo.protocol

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCheck
import org.json.JSONObject

open class ProtocolRequest {
    /**
     * The base toCoreRequest copies this only into logBody, as 4-space indented text.
     */
    protected val jsonBody: JSONObject = JSONObject()
    val coreRequest: Request = Request().apply {
        header["HiveProtocol-Agent"] = "Hive_Protocol_v24.3.0"
        sendObserver = true
    }

    /**
     * If formatting throws, the error is swallowed and logBody keeps its earlier value.
     */
    internal open fun toCoreRequest(): Request = coreRequest.apply {
        try {
            this.logBody = jsonBody.toString(4)
        } catch (e: Exception) {
        }
    }

    /**
     * The default ignores the response.
     */
    internal open fun toResponse(coreResponse: Response) = Unit

    internal fun setHeader(name: String, value: String) {
        coreRequest.header[name] = value
    }

    internal fun setHeader(key: HiveKeys, value: String) {
        setHeader(key.value, value)
    }

    internal fun setParam(name: String, value: Any?) {
        // The String and HiveKeys variants use different core helpers, putCheck and put.
        jsonBody.putCheck(name, value)
    }

    internal fun setParam(key: HiveKeys, value: Any?) {
        jsonBody.put(key, value)
    }

    internal fun hasParam(name: String): Boolean = jsonBody.has(name)

    internal fun hasParam(key: HiveKeys): Boolean = jsonBody.has(key.value)

    internal fun isNull(name: String): Boolean = jsonBody.isNull(name)

    internal fun isNull(key: HiveKeys): Boolean = jsonBody.isNull(key.value)

    override fun toString(): String = coreRequest.toString()
}
