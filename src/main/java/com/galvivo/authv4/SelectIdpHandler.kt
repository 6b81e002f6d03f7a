/*
 * Turns a finished SelectIdp call's response into a ResultAPI and passes it, the call and the
 * stored player info to the callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.SelectIdp

internal class SelectIdpHandler(
    private val callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo?) -> Unit,
    private val playerInfo: AuthV4.PlayerInfo,
) : (SelectIdp) -> Unit {
    override fun invoke(it: SelectIdp) {
        val resultApi = AuthV4Network.toResultAPI(it.response)

        callback.invoke(resultApi, it, playerInfo)
    }
}
