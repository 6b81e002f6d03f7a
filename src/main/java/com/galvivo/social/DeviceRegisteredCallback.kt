/*
 * Forwards a device-registration response to an AsyncRequestListener together with the response's
 * content JSON. On failure only the result is swapped for a DeviceRegistered network-error code,
 * and the content is still passed.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.DeviceRegistered

class DeviceRegisteredCallback(private val listener : SocialHive.AsyncRequestListener) : (ResultAPI, DeviceRegistered) -> Unit {
    override fun invoke(resultApi: ResultAPI, deviceRegistered: DeviceRegistered) {
        if(resultApi.isSuccess){
            listener.onComplete(resultApi, deviceRegistered.response.contentJSONObject)
        }else{
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorDeviceRegistered, ""), deviceRegistered.response.contentJSONObject)
        }
    }
}
