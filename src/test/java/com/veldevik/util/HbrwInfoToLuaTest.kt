package com.veldevik.util

import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HbrwInfoToLuaTest {
    @Test
    fun locationJsonHasTheShapeLuaReads() {
        val location = Location("gps").apply {
            latitude = 37.5; longitude = 127.0; altitude = 12.0; accuracy = 3f; speed = 1.5f; time = 1000L
            speedAccuracyMetersPerSecond = 0.5f; verticalAccuracyMeters = 2f
        }
        val json = HbrwInfoToLua.makeJsonObject(location)
        assertEquals(37.5, json.getDouble("latitude"), 0.0)
        assertEquals(0.5, json.getDouble("speedAccuracy"), 1e-6)
        assertEquals(2.0, json.getDouble("verticalAccuracy"), 1e-6)
        assertEquals(false, json.getBoolean("isSimulated"))
        assertEquals(1000L, json.getLong("timestamp"))
    }
}
