/*
 * Forwards key-value data requests to a HiveDataStore module that it looks up from
 * HiveModuleManager, and reports back to the caller through single-method listener interfaces.
 * Every public call follows the same pattern: it delegates to the module when one was found, and
 * otherwise calls the listener right away with a library-missing result and empty or null data.
 */
package com.galvivo

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveDataStore

object DataStore {
    /**
     * The lookup runs once, on first use, and its result is cached. A null result is cached too,
     * so a module discovered after the first call is not picked up. The `as?` cast turns a module
     * of the wrong type into null.
     */
    private val dataStore : HiveDataStore? by lazy {
        HiveModuleManager.getHiveModule(HiveDataStore::class.java.name) as? HiveDataStore
    }

    fun interface DataStoreGetListener
    {
        fun onDataStoreGet(result: ResultAPI, data: String?)
    }

    @JvmStatic
    fun get(key: String?, listener: DataStoreGetListener)
    {
        // The fallback runs on the caller's thread before `get` returns, with null data.
        dataStore?.get(key, listener) ?: listener.onDataStoreGet(libraryMissingError, null)
    }

    fun interface DataStoreSetListener
    {
        fun onDataStoreSet(result: ResultAPI)
    }

    @JvmStatic
    fun set(key: String?, value: String?, listener: DataStoreSetListener)
    {
        dataStore?.set(key, value, listener) ?: listener.onDataStoreSet(libraryMissingError)
    }

    @JvmStatic
    fun set(data: Map<String, String>, listener: DataStoreSetListener)
    {
        dataStore?.set(data, listener) ?: listener.onDataStoreSet(libraryMissingError)
    }

    fun interface DataStoreMyDataListener
    {
        fun onDataStoreMyData(result: ResultAPI, myData: Map<String, String>)
    }

    @JvmStatic
    fun getMyData(listener: DataStoreMyDataListener)
    {
        // The fallback passes an empty map, so the listener never receives a null map.
        dataStore?.getMyData(listener) ?: listener.onDataStoreMyData(libraryMissingError, emptyMap())
    }

    fun interface DataStoreUsersDataListener
    {
        fun onDataStoreUsersData(result: ResultAPI, key: String?, usersData: Map<Long, String>)
    }

    @JvmStatic
    fun getUsersData(key: String?, listener: DataStoreUsersDataListener)
    {
        // The fallback echoes the requested key back, so the listener can still match the reply to
        // its request.
        dataStore?.getUsersData(key, listener) ?: listener.onDataStoreUsersData(libraryMissingError, key, emptyMap())
    }

    /**
     * This is a getter, so each access builds a new ResultAPI and no failure result is shared
     * between listeners.
     */
    private val libraryMissingError: ResultAPI get() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "DataStore library missing.")
}
