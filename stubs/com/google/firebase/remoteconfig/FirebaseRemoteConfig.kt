// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig), which no
// registry here serves. backendValues holds what the backend would serve (a test sets them);
// fetchAndActivate makes them the active values (true when they changed), and the getters read the
// active values, those not set reading as the defaults ("", 0, 0.0, false).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig internal constructor() {
    var configSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set
    private val values = mutableMapOf<String, String>()
    val backendValues = mutableMapOf<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> = synchronized(values) {
        val changed = values != backendValues
        values.clear()
        values.putAll(backendValues)
        Tasks.forResult(changed)
    }

    fun getString(key: String): String = synchronized(values) { values[key] } ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    fun getDouble(key: String): Double = getString(key).toDoubleOrNull() ?: 0.0

    fun getBoolean(key: String): Boolean = getString(key).lowercase() in TRUE_VALUES

    private companion object {
        val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
    }
}
