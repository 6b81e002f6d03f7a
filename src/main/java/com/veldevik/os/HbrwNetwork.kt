/*
 * Reports whether the device is on Wi-Fi or cellular, caching the answer in one shared instance
 * and refreshing it from ConnectivityManager at most once per second. Both getters share one
 * timestamp, so whichever runs first after the window refreshes both cached values. From API 23
 * the answer comes from the active network's capabilities; below that it comes from the older
 * network info type. The setters overwrite the cache without touching the timestamp.
 */
package com.veldevik.os

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.veldevik.HbrwSDK

class HbrwNetwork {

    companion object {
        @Volatile
        private var instance: HbrwNetwork? = null

        fun getInstance(): HbrwNetwork {
            return instance ?: synchronized(this) {
                instance ?: HbrwNetwork().also { instance = it }
            }
        }
    }

    private var networkInterface = "None"
    private var connected = false
    /**
     * Starts at 0, so the first getter call refreshes the cache.
     */
    private var lastTs = 0L

    private fun getConnectivityManager(): ConnectivityManager {
        return HbrwSDK.getInstance().getMainActivity()!!
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private fun retrieveNetworkInfo() {
        // Reset first, so each early return below leaves false and "None", meaning no active
        // network or no capabilities for it.
        connected = false
        networkInterface = "None"

        val cm = getConnectivityManager()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return
            val capabilities = cm.getNetworkCapabilities(network) ?: return

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                connected = true
                networkInterface = "Wifi"
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                connected = true
                networkInterface = "Cellular"
            } else {
                connected = false
                networkInterface = "Unknown"
            }
        } else {
            val networkInfo = cm.activeNetworkInfo ?: return
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    connected = true
                    networkInterface = "Wifi"
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    connected = true
                    networkInterface = "Cellular"
                }
                else -> {
                    connected = false
                    networkInterface = "Unknown"
                }
            }
        }
    }

    fun getConnected(): Boolean {
        val now = System.currentTimeMillis()
        // Example: after a refresh at t=5000, calls up to t=6000 get cached values and a call at
        // 6001 queries again; if the clock goes backwards the difference is negative and the cache
        // is kept.
        if ((now - lastTs) <= 1000) {
            return connected
        }

        lastTs = now
        retrieveNetworkInfo()
        return connected
    }

    fun getNetworkInterface(): String {
        val now = System.currentTimeMillis()
        if ((now - lastTs) <= 1000) {
            return networkInterface
        }

        lastTs = now
        retrieveNetworkInfo()
        return networkInterface
    }

    fun setConnected(value: Boolean) {
        // The value holds until the next refresh, which comes once a second has passed since the
        // last one.
        connected = value
    }

    fun setNetworkInterface(value: String) {
        networkInterface = value
    }
}
