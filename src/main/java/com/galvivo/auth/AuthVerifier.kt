package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * Makes sure the device has its did before a step needs it, and keeps the app's sessions (start and
 * end times) until they are sent with the session log.
 */
object AuthVerifier {
    @Volatile
    private var sessionStart = 0L

    /** Runs block once the device has a did: the stored one, or one the server issues now. */
    fun verifier(block: () -> Unit) {
        if (!Property.getValue(AuthKeys.DID).isNullOrBlank()) {
            block()
            return
        }
        AuthNetwork.ActiveUser.updateDid().request {
            if (it.response.isSuccess && it.response.did.isNotBlank()) {
                Property.setValue(AuthKeys.DID, it.response.did)
                Property.writeProperties()
            } else {
                LoggerImpl.w(Auth.TAG, "[AuthVerifier] update_did failed : ${it.response.error}")
            }
            block()
        }
    }

    /** A new session starts (isNew) or the running one goes on. */
    fun startSession(isNew: Boolean) {
        if (isNew || sessionStart == 0L) sessionStart = System.currentTimeMillis()
    }

    /** Keeps the ended session and sends what is kept; sent sessions are forgotten. */
    fun endSession() {
        val start = sessionStart
        if (start == 0L) return
        sessionStart = 0L
        val sessions = runCatching { JSONArray(Property.getValue(AuthKeys.SESSION_DATA) ?: "[]") }.getOrDefault(JSONArray())
        sessions.put(JSONObject().put("start", start / 1000).put("end", System.currentTimeMillis() / 1000))
        Property.setValue(AuthKeys.SESSION_DATA, sessions.toString())
        Property.writeProperties()
        if (Property.getValue(AuthKeys.DID).isNullOrBlank()) return
        AuthNetwork.ActiveUser.sessionLog().request {
            if (it.response.isSuccess) {
                Property.setValue(AuthKeys.SESSION_DATA, "")
                Property.writeProperties()
            }
        }
    }
}
