package com.galvivo.base

/**
 * Values kept in one encrypted file of the app's cache directory (see
 * [com.galvivo.core.CacheProperty]); the system may clear them at any time. Changes stay in
 * memory until [writeProperties].
 */
class CacheProperty(cacheFileName: String) {
    private val file = com.galvivo.core.CacheProperty(cacheFileName)

    fun getValue(key: String): String? = file[key]

    fun setValue(key: String, value: String) {
        file[key] = value
    }

    fun removeValue(key: String) = file.remove(key)

    fun writeProperties(): Boolean = file.write()
}
