package com.galvivo.core

import java.io.File

/**
 * Whole-file reads and writes. Failures are logged and reported as null or false.
 */
object FileStorage {

    fun isExistFile(file: File): Boolean = file.isFile

    fun read(file: File): ByteArray? = try {
        file.readBytes()
    } catch (e: Exception) {
        Logger.coreLog("[FileStorage] read ${file.path} failed: $e", Logger.LogType.Warning)
        null
    }

    /**
     * Replaces the file's contents, creating missing parent directories.
     */
    fun write(file: File, data: ByteArray): Boolean = try {
        file.parentFile?.mkdirs()
        file.writeBytes(data)
        true
    } catch (e: Exception) {
        Logger.coreLog("[FileStorage] write ${file.path} failed: $e", Logger.LogType.Warning)
        false
    }
}
