package com.galvivo.core

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.os.StatFs
import java.util.Locale

/**
 * Facts about the device the SDK runs on.
 */
object Platform {
    private const val PLATFORM = "android"

    @get:JvmName("platformValue")
    val platform: String
        get() = PLATFORM

    @JvmStatic
    fun getPlatform(): String = PLATFORM

    /**
     * The device language code in lower case, such as "en".
     */
    @JvmStatic
    fun getLanguage(): String? = Locale.getDefault().language.lowercase(Locale.US).ifBlank { null }

    /**
     * The device country code in upper case, such as "KR".
     */
    @JvmStatic
    fun getCountry(): String? = Locale.getDefault().country.uppercase(Locale.US).ifBlank { null }

    /**
     * Total RAM in bytes, or -1 when unknown.
     */
    @JvmStatic
    fun getDeviceMemorySize(): Long = runCatching {
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager()?.getMemoryInfo(memoryInfo)
        memoryInfo.totalMem
    }.getOrDefault(-1L)

    /**
     * Size in bytes of the data partition, or -1 when unknown.
     */
    @JvmStatic
    fun getDeviceDiskSpace(): Long = runCatching {
        StatFs(Environment.getDataDirectory().path).totalBytes
    }.getOrDefault(-1L)

    /**
     * The OpenGL ES version the device supports, such as "3.2"; empty when unknown.
     */
    @JvmStatic
    fun getDeviceGlVersion(): String = runCatching {
        activityManager()?.deviceConfigurationInfo?.glEsVersion
    }.getOrNull() ?: ""

    /**
     * "notConnected" without a connected network; otherwise "wifi", "mobile", "ethernet" or
     * "etc". "unknown" when the state cannot be read.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun readNetworkType(): String = runCatching {
        val manager = HiveCoreInitializer.initContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        when {
            info == null || !info.isConnected -> "notConnected"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            info.type == ConnectivityManager.TYPE_MOBILE -> "mobile"
            info.type == ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "etc"
        }
    }.getOrDefault("unknown")

    private fun activityManager() =
        HiveCoreInitializer.initContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
}
