/*
 * Passes a finished SocialConnect to the callback, along with the ResultAPI that HiveGraph builds
 * from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.SocialConnect

internal class SocialConnectHandler(private val callback: (ResultAPI, SocialConnect) -> Unit) : (SocialConnect) -> Unit {

    override fun invoke(it: SocialConnect) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
