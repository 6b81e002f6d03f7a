package com.galvivo.core.cache

import com.galvivo.core.Crypto
import com.galvivo.core.FileStorage
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.StringUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Disk cache of web resources (the images that web views show), under <cacheDir>/hive/resource.
 * A cached resource is served at once; a missing one is fetched in the background so that it is
 * there the next time. Fetching waits while a page is loading (see [delayed]).
 */
object HiveResourceLoader {
    private const val DELAY_MILLIS = 3000L
    private const val TIMEOUT_MILLIS = 8000
    private const val MAX_BYTES = 5 * 1024 * 1024

    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "HiveResourceLoader").apply { isDaemon = true } }
    private val pending = HashSet<String>()
    @Volatile
    private var resumeAt = 0L

    /**
     * The cached bytes of url, or null when it is not cached yet (a background fetch is then
     * queued).
     */
    fun loadResourceImmediately(url: String): ByteArray? {
        if (!url.startsWith("http://") && !url.startsWith("https://")) return null
        val file = cacheFile(url) ?: return null
        if (FileStorage.isExistFile(file)) return FileStorage.read(file)
        synchronized(pending) {
            if (pending.add(url)) executor.schedule({ fetch(url, file) }, DELAY_MILLIS, TimeUnit.MILLISECONDS)
        }
        return null
    }

    /**
     * Holds queued fetches back for a while, so that they do not compete with a page being loaded.
     */
    fun delayed() {
        resumeAt = System.currentTimeMillis() + DELAY_MILLIS
    }

    private fun fetch(url: String, file: File) {
        val wait = resumeAt - System.currentTimeMillis()
        if (wait > 0) {
            executor.schedule({ fetch(url, file) }, wait, TimeUnit.MILLISECONDS)
            return
        }
        try {
            val connection = URI(url).toURL().openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            try {
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val bytes = connection.inputStream.use { it.readBytes() }
                    if (bytes.isNotEmpty() && bytes.size <= MAX_BYTES) FileStorage.write(file, bytes)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] fetch $url failed: $e")
        } finally {
            synchronized(pending) { pending.remove(url) }
        }
    }

    private fun cacheFile(url: String): File? {
        if (!HiveCoreInitializer.isInitContextInitialized) return null
        val name = StringUtil.toHexString(Crypto.createHash(Crypto.HashType.MD5, url.toByteArray()))
        return File(HiveCoreInitializer.initContext.cacheDir, "hive/resource/$name")
    }
}
