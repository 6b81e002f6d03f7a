package com.galvivo.module.interfaces

import com.galvivo.DataStore
import com.galvivo.module.HiveModule

/**
 * Data-store module, registered by DataStoreInitializer (DataStoreImpl). Every result reaches the
 * caller through its listener.
 */
interface HiveDataStore : HiveModule {
    override fun getHiveModuleName(): String = HiveDataStore::class.java.name

    fun set(key: String?, value: String?, listener: DataStore.DataStoreSetListener)
    fun set(data: Map<String, String>, listener: DataStore.DataStoreSetListener)
    fun get(key: String?, listener: DataStore.DataStoreGetListener)
    fun getMyData(listener: DataStore.DataStoreMyDataListener)
    fun getUsersData(key: String?, listener: DataStore.DataStoreUsersDataListener)
}
