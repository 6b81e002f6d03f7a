/*
 * Reads system memory figures in bytes from ActivityManager, taking a fresh snapshot on every
 * call; each call needs HbrwSDK to hold a main activity.
 */
package com.veldevik.os

import android.app.ActivityManager
import android.app.ActivityManager.MemoryInfo
import android.content.Context

import com.veldevik.HbrwSDK

class HbrwMemory {
    companion object {
        private fun getMemoryInfo(): MemoryInfo {
            val activityManager = HbrwSDK.getInstance().getMainActivity()!!
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo
        }

        fun getAvailableMemory(): Long {
            return getMemoryInfo().availMem
        }

        fun getPhysicalMemory(): Long {
            return getMemoryInfo().totalMem
        }

        fun getUsedMemory(): Long {
            // One snapshot serves both fields, so the difference comes from a single reading.
            val memoryInfo = getMemoryInfo()
            return memoryInfo.totalMem - memoryInfo.availMem
        }
    }
}
