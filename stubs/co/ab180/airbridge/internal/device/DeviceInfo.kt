// Stand-in for the Airbridge SDK's device information (co.ab180.airbridge.internal.device.DeviceInfo),
// which no registry here serves. The device id is the Android ID.
package co.ab180.airbridge.internal.device

import android.content.Context
import android.provider.Settings

class DeviceInfo(private val context: Context) {
    val deviceId: String?
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
