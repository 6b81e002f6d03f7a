/*
 * Registers DataStoreImpl with HiveModuleManager when androidx.startup runs this initializer, then
 * returns itself as the startup result.
 */
package com.galvivo.datastore

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class DataStoreInitializer : Initializer<DataStoreInitializer> {
    override fun create(context: Context): DataStoreInitializer {
        HiveModuleManager.discover(DataStoreImpl)
        return this
    }

    /**
     * Startup creates these two initializers first, so discovery happens only after the core and
     * base setup.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
