// Stand-in for the Airbridge SDK's client identifier store (co.ab180.airbridge.internal.device.UuidProvider),
// which no registry here serves. The identifier is made once and kept in the app's preferences.
package co.ab180.airbridge.internal.device

import android.content.Context
import java.util.UUID

class UuidProvider(context: Context) {
    private val preferences = context.getSharedPreferences("airbridge", Context.MODE_PRIVATE)

    @Synchronized
    fun getUuid(): String =
        preferences.getString(KEY_UUID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(KEY_UUID, it).apply()
        }

    private companion object {
        const val KEY_UUID = "uuid"
    }
}
