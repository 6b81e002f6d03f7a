/*
 * Builds and sends datastore protocol requests for reading a value, reading the data key, reading
 * the user key and inserting values. Each request gets a fresh protocol object, is stamped with
 * the shared identity fields and public key, then gets its own parameters and is awaited through
 * request(). The resultApi helpers turn any datastore response into a ResultAPI, splitting
 * failures by HTTP status and server message code. Account and configuration values are read at
 * the moment each request is built.
 */
package com.galvivo.datastore

import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.putCheck
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.datastore.DataStore
import com.galvivo.protocol.datastore.Get
import com.galvivo.protocol.datastore.GetDataKey
import com.galvivo.protocol.datastore.GetUserKey
import com.galvivo.protocol.datastore.Insert
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

object DataStoreNetwork {

    /**
     * Mutates the given protocol and returns the same instance, so callers may ignore the result;
     * it must run before request() so every call carries identity and the public key.
     */
    private suspend fun <T : DataStore> setBasePostBody(protocol: Protocol<T>): Protocol<T> {
        protocol.getProtocol().publicKey = DataStoreImpl.getPublicKey()
        val account = HiveLifecycle.account
        // A null or blank vid falls back to uid.
        protocol.setParam(HiveKeys.KEY_player_id, account.vid?.takeIf { it.isNotBlank() } ?: account.uid)
        protocol.setParam(HiveKeys.KEY_vid_type, account.vidType)
        protocol.setParam(HiveKeys.KEY_app_id, Configuration.appId)
        protocol.setParam(HiveKeys.KEY_did, account.did)
        // Uses accessToken when it is non-null, otherwise uidSession.
        protocol.setParam(HiveKeys.KEY_token, account.accessToken ?: account.uidSession)
        return protocol
    }

    suspend fun get(key: String): Get {
        val protocol = Protocol<Get> {
            Get::class.java.getDeclaredConstructor().newInstance()
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_data_key, key)
        return protocol.request()
    }

    suspend fun getDataKey(key: String): GetDataKey {
        val protocol = Protocol<GetDataKey> {
            GetDataKey::class.java.getDeclaredConstructor().newInstance()
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_data_key, key)
        return protocol.request()
    }

    suspend fun getUserKey(): GetUserKey {
        val protocol = Protocol<GetUserKey> {
            GetUserKey::class.java.getDeclaredConstructor().newInstance()
        }
        setBasePostBody(protocol)
        return protocol.request()
    }

    suspend fun insert(data: Map<String, String>): Insert {
        val dataJson = JSONObject()
        // Each map entry becomes a top-level field of one JSON object, sent as a single KEY_data
        // parameter.
        data.forEach {
            dataJson.putCheck(it.key, it.value)
        }
        val protocol = Protocol<Insert> {
            Insert::class.java.getDeclaredConstructor().newInstance()
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_data, dataJson)
        return protocol.request()
    }

    /**
     * The extension below compiles to a static method with the same JVM signature, so this wrapper
     * needs a different JVM name to avoid a clash.
     */
    @JvmName("resultApiOf")
    fun resultApi(response: DataStore.DataStoreResponse): ResultAPI = response.resultApi()

    fun DataStore.DataStoreResponse.resultApi(): ResultAPI {
        return if (isSuccess) {
            ResultAPI()
        } else {
            // With HTTP 200 but no success flag, msgCode picks the code: 0 still counts as
            // success, and 12 gives -8 with DataStoreNotExistColumn.
            if (httpStatusCode == 200) {
                return when (msgCode) {
                    0 -> ResultAPI()
                    11 -> ResultAPI(-8, ResultAPI.Code.DataStoreNotExistKey, msg)
                    12 -> ResultAPI(-8, ResultAPI.Code.DataStoreNotExistColumn, msg)
                    13 -> ResultAPI(-8, ResultAPI.Code.DataStoreGameIsBeingInspected, msg)
                    else -> ResultAPI(-8, ResultAPI.Code.DataStoreResponseError, msg)
                }
            } else {
                // For non-200 statuses the status is prefixed to the message, so 500 with
                // "timeout" becomes "(500) timeout".
                ResultAPI(-8, ResultAPI.Code.DataStoreResponseError, "($httpStatusCode) $msg")
            }
        }
    }
}
