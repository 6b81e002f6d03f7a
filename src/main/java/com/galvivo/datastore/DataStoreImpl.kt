/*
 * Reads and writes a per-user key/value store on a server, checking preconditions before each
 * request. The shared-key set, get, getMyData and getUsersData each log, launch on one IO scope
 * and run checkParams. Only when those checks succeed do they call DataStoreNetwork, turning its
 * response into a ResultAPI. These asynchronous paths report to the listener on the Main
 * dispatcher, with any parsed data, which is empty by default. Two configuration values, the
 * enable flag and the public key, come from callbacks and are wrapped as suspending calls.
 */
package com.galvivo.datastore

import com.galvivo.Configuration
import com.galvivo.DataStore
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object DataStoreImpl : HiveDataStore {

    /**
     * SupervisorJob keeps a failure in one launched call from cancelling the scope, so later calls
     * can still launch.
     */
    private val ioDispatcher = Dispatchers.IO + SupervisorJob()
    private val scope = CoroutineScope(ioDispatcher)

    /**
     * Checks run in a fixed order and the first failure is returned: SDK setup, then sign-in, then
     * the enable flag, then a non-blank public key. The last two each wait for a configuration
     * callback.
     */
    internal suspend fun checkParams(apiName: String): ResultAPI {
        LoggerImpl.i("[DataStore] checkParams: $apiName")

        if (!HiveLifecycle.isSdkSetup()) {
            return ResultAPI(-7, ResultAPI.Code.DataStoreNotInitialized)
        }

        val account = HiveLifecycle.getAccount()
        // Either identifier is enough; for example, a null vid with uid "42" passes.
        if (account.vid.isNullOrBlank() && account.uid.isNullOrBlank()) {
            return ResultAPI(-9, ResultAPI.Code.DataStoreNeedSignIn)
        }

        if (!isDataStoreEnable()) {
            return ResultAPI(-13, ResultAPI.Code.DataStoreDisabled)
        }

        if (getPublicKey().isBlank()) {
            return ResultAPI(-13, ResultAPI.Code.DataStoreNotExistPublicKey)
        }

        return ResultAPI(0, ResultAPI.Code.Success)
    }

    private suspend fun isDataStoreEnable(): Boolean =
        suspendCancellableCoroutine { cont ->
            ConfigurationImpl.getMetaData("data_store", false, object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String) {
                    // Only these three exact strings enable the store; "True" or "yes" count as
                    // disabled.
                    val enabled = data == "1" || data == "TRUE" || data == "true"
                    // The isActive check avoids resuming a continuation that was already
                    // cancelled; the coroutine stays suspended until the callback fires.
                    if (cont.isActive) {
                        cont.resume(enabled) { }
                    }
                }
            })
        }

    override fun getHiveModuleName(): String {
        return super<HiveDataStore>.getHiveModuleName()
    }

    override fun getVersionInfo(): Map<String, String> {
        val map = hashMapOf<String, String>()
        map[ModuleCheckName.hive_Datastore] = "24.3.0"
        return map
    }

    override fun set(
        key: String?,
        value: String?,
        listener: DataStore.DataStoreSetListener
    ) {
        LoggerImpl.i("[DataStore] set(key)")
        // A blank key is rejected right away on the caller's thread, without checkParams or the
        // scope. A null value is stored as an empty string.
        if (key.isNullOrBlank()) {
            val result = ResultAPI(
                -1,
                ResultAPI.Code.DataStoreInvalidParam,
                "key is empty."
            )
            listener.onDataStoreSet(result)
            LoggerImpl.d(result.toString())
        } else {
            set(mapOf(Pair(key, value ?: "")), listener)
        }
    }

    override fun set(
        data: Map<String, String>,
        listener: DataStore.DataStoreSetListener
    ) {
        LoggerImpl.i("[DataStore] set(data)")
        scope.launch {
            // On failure no request is sent, and the check's result is what the listener gets.
            var result = checkParams("set(data)")
            if (result.isSuccess) {
                val response = DataStoreNetwork.insert(data)
                result = DataStoreNetwork.resultApi(response.response)
            }

            // The listener is switched to Main because the work above ran on the IO dispatcher.
            withContext(Dispatchers.Main) {
                listener.onDataStoreSet(result)
                LoggerImpl.d(result.toString())
            }
        }
    }

    override fun get(key: String?, listener: DataStore.DataStoreGetListener) {
        LoggerImpl.i("[DataStore] get")
        scope.launch {
            var result = checkParams("get")

            var data = ""
            // This replaces the checkParams result, so a blank key is reported as an invalid
            // parameter even when the SDK is not set up. checkParams still runs first.
            if (key.isNullOrBlank()) {
                result = ResultAPI(
                    -1,
                    ResultAPI.Code.DataStoreInvalidParam,
                    "key is empty."
                )
            }

            if (result.isSuccess) {
                if (!key.isNullOrBlank()) {
                    // server 요청
                    val jsonRootObject = DataStoreNetwork.get(key)

                    result = DataStoreNetwork.resultApi(jsonRootObject.response)
                    if (result.isSuccess) {
                        // runCatching turns an exception from the lookup into ""; missing data
                        // also gives "".
                        data = jsonRootObject.response.data?.runCatching {
                            optString(key)
                        }?.getOrDefault("") ?: ""
                    }
                }
            }

            withContext(Dispatchers.Main) {
                listener.onDataStoreGet(result, data)
                LoggerImpl.d(result.toString())
            }
        }
    }

    internal suspend fun getPublicKey(): String =
        suspendCancellableCoroutine { cont ->
            ConfigurationImpl.getMetaData("data_store_key", false, object : Configuration.GetMetaDataListener {
                override fun onGetMetaData(result: ResultAPI, data: String) {
                    if (cont.isActive) {
                        cont.resume(data) { }
                    }
                }
            })
        }

    override fun getMyData(listener: DataStore.DataStoreMyDataListener) {
        LoggerImpl.i("[DataStore] getMyData")
        scope.launch {
            var result = checkParams("getMyData")

            // Stays empty unless both checkParams and the server result succeed.
            val dataMap = mutableMapOf<String, String>()
            if (result.isSuccess) {
                // server 요청
                val response = DataStoreNetwork.getUserKey()
                result = DataStoreNetwork.resultApi(response.response)
                if (result.isSuccess) {
                    val data = response.response.data
                    // Each entry is copied on its own; an entry whose read throws is skipped and
                    // the rest are kept.
                    data?.keys()?.forEach { key ->
                        key.runCatching {
                            val value = data.optString(key) ?: ""
                            dataMap[key] = value
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                listener.onDataStoreMyData(result, dataMap)
                LoggerImpl.d(result.toString())
            }
        }
    }

    override fun getUsersData(
        key: String?,
        listener: DataStore.DataStoreUsersDataListener
    ) {
        LoggerImpl.i("[DataStore] getUsersData")
        scope.launch {
            var result = checkParams("getUsersData")
            val dataMap = mutableMapOf<Long, String>()
            if (key.isNullOrBlank()) {
                result = ResultAPI(
                    -1,
                    ResultAPI.Code.DataStoreInvalidParam,
                    "key is empty."
                )
            }

            if (result.isSuccess) {
                if (!key.isNullOrBlank()) {
                    // server 요청
                    val response = DataStoreNetwork.getDataKey(key)
                    result = DataStoreNetwork.resultApi(response.response)
                    if (result.isSuccess) {
                        val data = response.response.data
                        data?.keys()?.forEach { k ->
                            k.runCatching {
                                // Keys that are not numbers throw, and runCatching drops them. For
                                // example, "1001" becomes 1001L, while "abc" is left out of
                                // dataMap.
                                val keyToLong = k.toLong()
                                val value = data.optString(k) ?: ""
                                dataMap[keyToLong] = value
                            }
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                // The key is passed back as given, so it can be null or blank when the parameter
                // check failed.
                listener.onDataStoreUsersData(result, key, dataMap)
                LoggerImpl.d(result.toString())
            }
        }
    }
}
