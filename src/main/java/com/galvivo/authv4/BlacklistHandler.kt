/*
 * Turns a finished Blacklist protocol into a ResultAPI plus maintenance info read from the same
 * response, and hands all three to the callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.Blacklist

internal class BlacklistHandler(
    private val callback: (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit
): (Blacklist) -> Unit {
    override fun invoke(protocol: Blacklist) {
        val maintenanceInfo = AuthV4Network.getBlacklistData(protocol.response)
        callback.invoke(AuthV4Network.toResultAPI(protocol.response), protocol, maintenanceInfo)
    }
}
