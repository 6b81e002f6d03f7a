package com.galvivo.core

import android.annotation.SuppressLint
import android.provider.Settings
import java.io.File
import org.json.JSONObject

/**
 * String key/value storage kept in the file <path>/<fileName>. Changes stay in memory until
 * [write]. The file holds the entries as JSON, AES-encrypted (see [Crypto.encryptAES]) with a key
 * made from the file name; unless fixedKey is set, the device's ANDROID_ID is part of the key, so
 * a file carried to another device reads as empty. A file that cannot be read or decrypted also
 * reads as empty.
 */
open class Property(
    fileName: String,
    path: String = HiveCoreInitializer.initContext.filesDir.path,
    fixedKey: Boolean = false
) {
    private val file = File(path, fileName)
    private val key: ByteArray = (if (fixedKey) fileName else fileName + deviceKey()).toByteArray()
    private val values: MutableMap<String, String> = load()

    @Synchronized
    operator fun get(key: String): String? = values[key]

    @Synchronized
    fun get(key: String, defaultValue: String): String = values[key] ?: defaultValue

    @Synchronized
    operator fun set(key: String, value: String) {
        values[key] = value
    }

    @Synchronized
    fun remove(key: String) {
        values.remove(key)
    }

    /**
     * Saves all entries, replacing the file as a whole. False when the file could not be written.
     */
    @Synchronized
    fun write(): Boolean = try {
        val text = Crypto.encryptAES(Crypto.HashType.MD5, key, JSONObject(values as Map<*, *>).toString())
        val temp = File(file.path + ".tmp")
        FileStorage.write(temp, text.toByteArray()) && (temp.renameTo(file) || (file.delete() && temp.renameTo(file)))
    } catch (e: Exception) {
        Logger.coreLog("[Property] write ${file.name} failed: $e", Logger.LogType.Warning)
        false
    }

    private fun load(): MutableMap<String, String> {
        val result = HashMap<String, String>()
        if (!FileStorage.isExistFile(file)) return result
        val text = FileStorage.read(file)?.let { Crypto.decryptAES(Crypto.HashType.MD5, key, String(it)) }
        if (text == null) {
            Logger.coreLog("[Property] ${file.name} is unreadable and is treated as empty", Logger.LogType.Warning)
            return result
        }
        runCatching {
            val json = JSONObject(text)
            json.keys().forEach { result[it] = json.getString(it) }
        }.onFailure {
            Logger.coreLog("[Property] ${file.name} parse failed: $it", Logger.LogType.Warning)
        }
        return result
    }

    @SuppressLint("HardwareIds")
    private fun deviceKey(): String = runCatching {
        Settings.Secure.getString(HiveCoreInitializer.initContext.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull() ?: ""
}
