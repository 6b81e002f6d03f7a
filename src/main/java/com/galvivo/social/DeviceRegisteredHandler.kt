/*
 * Relays a DeviceRegistered object to the callback, paired with a ResultAPI that HiveGraph builds
 * from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.DeviceRegistered

internal class DeviceRegisteredHandler(private val callback: (ResultAPI, DeviceRegistered) -> Unit) :
    Function1<DeviceRegistered, Unit> {
    override fun invoke(it: DeviceRegistered) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
