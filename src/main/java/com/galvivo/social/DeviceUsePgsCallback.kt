/*
 * Unpacks a finished DeviceUsePgs request for the callback as converted result, the request, its
 * response's usePgs flag and maxRetryPgs value.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.DeviceUsePgs

internal class DeviceUsePgsCallback(private val callback: (ResultAPI, DeviceUsePgs, Boolean, Int) -> Unit) : (DeviceUsePgs) -> Unit {

    override fun invoke(p: DeviceUsePgs) {
        callback.invoke(HiveGraph.toResultAPI(p.response) ,p ,p.response.usePgs ,p.response.maxRetryPgs)
    }
}
