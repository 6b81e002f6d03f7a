/*
 * Reads a GetIdpUid response's data array into a map from idp user id to player id. It then passes
 * the result, the protocol and the map to the callback. Parsing runs only when the converted
 * result is a success; otherwise the map is empty.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.GetIdpUid

internal class GetIdpUidResponseHandler(private val callback: (ResultAPI, GetIdpUid, Map<String, Long>) -> Unit) :
    (GetIdpUid) -> Unit {
    override fun invoke(protocol: GetIdpUid) {
        var result = AuthV4Network.toResultAPI(protocol.response)
        val mapIdpFromProviderUid = HashMap<String, Long>()
        if (result.isSuccess) {
            try {
                LoggerImpl.d("ResponseProviderFriendsList  Enter isSuccess")
                protocol.response.data?.run {
                    val size = length()
                    for (i in 0 until size) {
                        // An entry that fails to parse is logged and skipped, so the map can hold
                        // fewer entries than the array.
                        try {
                            val json = getJSONObject(i)
                            LoggerImpl.dL(AuthV4.TAG, "Put Before Map<String, Long> UID-PID . : $json")
                            val idpUserId = json.getString("idp_user_id")
                            val playerId = json.getLong("player_id")
                            // A repeated idp_user_id overwrites the earlier player id, so the last
                            // one wins. For example, entries (a, 1) then (a, 2) leave a mapped to
                            // 2.
                            mapIdpFromProviderUid[idpUserId] = playerId
                        } catch (e: Exception) {
                            LoggerImpl.wL(AuthV4.TAG, "Fail?? Put Map<String, Long> UID-PID . : $this")
                            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                        }
                    }
                } ?: run {
                    LoggerImpl.w("ResponseProviderFriendsList  data NULL ......")
                }
            } catch (e: Exception) {
                val errorMsg = "ResponseProviderFriendsList Exception: $e\n${protocol.response}"
                LoggerImpl.wL(errorMsg)
                LoggerImpl.wR(null, "ResponseProviderFriendsList Exception: $e")
                // Only an exception outside the per-entry loop reaches here. Entries already added
                // stay in the map that the callback receives.
                result = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invalid ProviderFriendsList data: $errorMsg"
                )
            } finally {
                LoggerImpl.d(AuthV4.TAG, "mapIdpFromProviderUid finally Result ::::: $mapIdpFromProviderUid")
            }
        }
        callback.invoke(result, protocol, mapIdpFromProviderUid)
    }
}
