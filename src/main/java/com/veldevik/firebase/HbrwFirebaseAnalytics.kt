/*
 * Forwards the user ID, user properties and events to Firebase Analytics through one instance,
 * which is obtained the first time the companion is used.
 */
package com.veldevik.firebase

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import org.json.JSONObject

class HbrwFirebaseAnalytics {
    companion object {
        private val mAnalytics = Firebase.analytics
        fun setUserId(uid: String) {
            mAnalytics.setUserId(uid)
        }
        fun setUserProperty(property: String, value:String) {
            mAnalytics.setUserProperty(property, value)
        }
        /**
         * Every JSON value is read with getString, so numbers arrive as strings: {"level":3} puts
         * "level" to "3". Invalid JSON throws before anything is logged.
         */
        fun logEvent(name: String, paramJsonStr: String) {
            val bundle = Bundle()
            val json = JSONObject(paramJsonStr)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key  = keys.next()
                bundle.putString(key, json.getString(key))
            }
            mAnalytics.logEvent(name, bundle)
        }
    }
}
