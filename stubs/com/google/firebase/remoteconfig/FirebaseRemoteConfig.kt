// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig), which no
// registry here serves. There is no backend to fetch from: fetchAndActivate activates nothing new
// (answers false), and values not set read as the defaults ("", 0, 0.0, false).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig internal constructor() {
    var configSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set
    private val values = mutableMapOf<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = synchronized(values) { values[key] } ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    fun getDouble(key: String): Double = getString(key).toDoubleOrNull() ?: 0.0

    fun getBoolean(key: String): Boolean = getString(key).lowercase() in TRUE_VALUES

    private companion object {
        val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
    }
}
