package com.galvivo.base

import com.galvivo.core.HiveCoreInitializer
import java.io.File
import com.galvivo.core.Property as PropertyFile

/**
 * The SDK's own saved settings (device id, sessions, agreement state and the like), one encrypted
 * file in the app's files directory. Changes stay in memory until [writeProperties].
 * Reach it as `Property.INSTANCE` or directly as `Property`.
 */
object Property {
    private const val FILE_NAME = "hive.properties"

    private var file: PropertyFile? = null

    val INSTANCE: Property
        get() = this

    @Synchronized
    private fun file(): PropertyFile = file ?: PropertyFile(FILE_NAME).also { file = it }

    @JvmStatic
    fun getValue(key: String): String? = file()[key]

    @JvmStatic
    fun getValue(key: String, defaultValue: String): String = file().get(key, defaultValue)

    /**
     * A null value removes the key.
     */
    @JvmStatic
    fun setValue(key: String, value: String?) {
        if (value == null) file().remove(key) else file()[key] = value
    }

    @JvmStatic
    fun removeValue(key: String) = file().remove(key)

    /**
     * Saves all values; false when the file could not be written.
     */
    @JvmStatic
    fun writeProperties(): Boolean = file().write()

    /**
     * Deletes the file and forgets every value, saved or not.
     */
    @JvmStatic
    @Synchronized
    fun deletePropertyFile() {
        File(HiveCoreInitializer.initContext.filesDir, FILE_NAME).delete()
        file = null
    }
}
