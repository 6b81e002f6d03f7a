package com.galvivo.protocol.userengagement

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import org.json.JSONObject

/**
 * Adds the pending engagement event's query parameters (kept by the UserEngagement module) to the
 * given protocol's body. Nothing is added when that module is absent.
 */
fun <T : ProtocolRequest> Protocol<T>.appendQueryParameters(protocol: Protocol<T>) {
    val engagement = HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement ?: return
    val params = engagement.appendEventQueryParameters(JSONObject())
    for (key in params.keys()) {
        protocol.setParam(key, params.opt(key))
    }
}
