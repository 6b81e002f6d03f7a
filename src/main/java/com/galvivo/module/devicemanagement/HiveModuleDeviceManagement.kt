package com.galvivo.module.devicemanagement

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import callback.ActionCallback
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Network
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.DeviceAdd
import com.galvivo.protocol.authv4.DeviceDelete
import com.galvivo.protocol.authv4.DeviceGet
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import org.json.JSONArray

/**
 * The devices a player signs in on, kept by the server: checkDevice registers this device (did)
 * with the player at sign-in, show lists the player's devices and removes the ones picked.
 * The phone-number steps of the server's device calls are not used.
 */
class HiveModuleDeviceManagement : DeviceManagement {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getVersionInfo(): Map<String, String> = emptyMap()

    override fun checkDevice(activity: Activity, account: HiveAccount, disableSubscriptionGuide: Boolean, listener: ActionCallback) {
        val get = Protocol<DeviceGet>().forPlayer(account).request()
        val result = AuthV4Network.toResultAPI(get.response)
        if (result.isFailure) return listener(result)
        if (get.response.device.contains(account.did)) return listener(ResultAPI())

        val add = Protocol<DeviceAdd>().forPlayer(account)
            .setParam(HiveKeys.KEY_os, Platform.getPlatform())
            .setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            .setParam(HiveKeys.KEY_device_name, Android.deviceModel)
            .request()
        LoggerImpl.i("[DeviceManagement] device added: seq ${add.response.seq}")
        listener(AuthV4Network.toResultAPI(add.response))
    }

    override fun show(activity: Activity, account: HiveAccount, disableSubscriptionGuide: Boolean, listener: ActionCallback) {
        Protocol<DeviceGet>().forPlayer(account).request { get ->
            val result = AuthV4Network.toResultAPI(get.response)
            mainHandler.post {
                if (result.isFailure) listener(result) else showList(activity, account, disableSubscriptionGuide, get.response.device ?: JSONArray(), listener)
            }
        }
    }

    /** Picking a device removes it and shows the list again; closing answers success. */
    private fun showList(activity: Activity, account: HiveAccount, disableSubscriptionGuide: Boolean, devices: JSONArray, listener: ActionCallback) {
        val items = (0 until devices.length()).map { devices.getJSONObject(it) }
        AlertDialog.Builder(activity)
            .setTitle("Devices")
            .setItems(items.map { "${it.optString("device_name")} (${it.optString("device_model")})" }.toTypedArray()) { _, which ->
                Protocol<DeviceDelete>().forPlayer(account).setParam(HiveKeys.KEY_seq, items[which].optString("seq")).request { delete ->
                    val result = AuthV4Network.toResultAPI(delete.response)
                    if (result.isFailure) mainHandler.post { listener(result) } else show(activity, account, disableSubscriptionGuide, listener)
                }
            }
            .setNegativeButton(android.R.string.ok) { _, _ -> listener(ResultAPI()) }
            .setOnCancelListener { listener(ResultAPI()) }
            .show()
    }

    private fun <T : ProtocolRequest> Protocol<T>.forPlayer(account: HiveAccount): Protocol<T> {
        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        setParam(HiveKeys.KEY_player_id, account.vid?.toLongOrNull())
        setParam(HiveKeys.KEY_did, account.did)
        account.accessToken?.let { setHeader(HiveKeys.KEY_Authorization, it) }
        return this
    }

    private fun JSONArray?.contains(did: String?): Boolean =
        this != null && (0 until length()).any { optJSONObject(it)?.optString("did") == did }
}
