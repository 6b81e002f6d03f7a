/*
 * Builds org.json JSONObject payloads: one overload wraps a numeric code and message, the other
 * copies an Android Location's position, accuracy, speed, mock flag and time into fixed keys. Each
 * call creates and returns a new object, and the Location form picks its accessors by API level so
 * every key is present on any version.
 */
package com.veldevik.util

import android.location.Location
import android.os.Build

import org.json.JSONObject

class HbrwInfoToLua {
    companion object {
        // Generic JSON Object with code and message
        fun makeJsonObject(code: Int, message: String): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("code", code)
            jsonObject.put("message", message)

            return jsonObject
        }

        // Make Location Info of JSON Object
        fun makeJsonObject(location: Location): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("altitude", location.altitude)
            jsonObject.put("latitude", location.latitude)
            jsonObject.put("longitude", location.longitude)
            jsonObject.put("horizontalAccuracy", location.accuracy)
            jsonObject.put("speed", location.speed)
            // The vertical and speed accuracy accessors exist only from API 26, so earlier
            // versions store -1 and the keys stay present.
            if (Build.VERSION.SDK_INT >= 26) { // Android version 8.0 or later
                jsonObject.put("speedAccuracy", location.speedAccuracyMetersPerSecond)
                jsonObject.put("verticalAccuracy", location.verticalAccuracyMeters)
            } else {
                jsonObject.put("speedAccuracy", -1)
                jsonObject.put("verticalAccuracy", -1)
            }
            // isMock exists from API 31, so earlier versions read isFromMockProvider, and both go
            // under isSimulated.
            if (Build.VERSION.SDK_INT >= 31) { // Android version 12 or later
                jsonObject.put("isSimulated", location.isMock)
            } else {
                jsonObject.put("isSimulated", location.isFromMockProvider)
            }
            jsonObject.put("isProduced", false) // Android SDK 항상 false
            jsonObject.put("timestamp", location.time)

            return jsonObject
        }
    }
}
