/*
 * Wraps Firebase Remote Config behind a companion object with an init flag. If initialize has not
 * been called, fetchAndActivate reports "fail" with "not initialized." straight away. Fetch
 * outcomes reach the caller through SdkBinderCallback as status strings. The typed getters do not
 * check the flag.
 */
package com.veldevik.firebase

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback

class HbrwFirebaseRemoteConfig {
    companion object {
        /**
         * Set only by initialize and never reset.
         */
        private var mInit = false;
        fun fetchAndActivate(callback: SdkBinderCallback) {
            if (!mInit) {
                callback.onFinish("fail", "not initialized.")
                return
            }
            val activity = HbrwSDK.instance.mainActivity

            val firebaseRemoteConfig = Firebase.remoteConfig
            // The listener is bound to the main activity, so it is removed if that activity stops
            // before the fetch finishes.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity
            ) { task ->
                if (task.isSuccessful) {
                    // task.result is a Boolean, so the message is "true" or "false".
                    callback.onFinish("success", task.result.toString())
                } else {
                    callback.onFinish("fail", "")
                }
            }
        }
        fun initialize(isTestMode: Boolean) {
            // Test mode allows refetching every 10 seconds instead of hourly
            val configSettings = remoteConfigSettings {
                setMinimumFetchIntervalInSeconds(if (isTestMode) 10 else 3600)
                // A fetch gives up after 10 seconds.
                setFetchTimeoutInSeconds(10)
            }
            Firebase.remoteConfig.setConfigSettingsAsync(configSettings)
            // The flag is set as soon as the settings request is sent, not when it completes.
            mInit = true
        }
        /**
         * Keys with no fetched or default value return Remote Config's static defaults: an empty
         * string, 0 or false.
         */
        fun getString(key:String) : String {
            return Firebase.remoteConfig.getString(key)
        }
        fun getLong(key:String) : Long {
            return Firebase.remoteConfig.getLong(key)
        }
        fun getDouble(key:String) : Double {
            return Firebase.remoteConfig.getDouble(key)
        }
        fun getBoolean(key:String) : Boolean {
            return Firebase.remoteConfig.getBoolean(key)
        }
    }
}
