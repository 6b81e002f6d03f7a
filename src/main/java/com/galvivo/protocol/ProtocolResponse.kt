/*
 * Response subclass that decodes the body bytes as UTF-8 and parses them into a JSONObject, with
 * logContent holding the indented text. Subclasses reassign contentString to re-parse.
 */
package com.galvivo.protocol

import com.galvivo.core.Response
import org.json.JSONObject

open class ProtocolResponse(coreResponse: Response) : Response(coreResponse) {
    /**
     * Null content gives "". Setters are skipped by initializers, and this one must be initialized
     * before contentJSONObject, which reads it.
     */
    var contentString: String = content?.let { String(it, Charsets.UTF_8) } ?: ""
        protected set(value) {
            field = value
            // Text that is not a JSON object yields an empty JSONObject, whose setter then sets
            // logContent to "{}".
            contentJSONObject = try {
                JSONObject(value)
            } catch (e: Exception) {
                JSONObject()
            }
        }

    var contentJSONObject: JSONObject = try {
        JSONObject(contentString).also { logContent = it.toString(4) }
    } catch (e: Exception) {
        // On a failed first parse, logContent is left as Response set it.
        JSONObject()
    }
        private set(value) {
            // Keeps logContent matching the object; it is null if formatting fails.
            field = value
            logContent = try {
                value.toString(4)
            } catch (e: Exception) {
                null
            }
        }
}
