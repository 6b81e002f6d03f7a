/*
 * Passes a completed AcaUserQuitRequest to the callback, along with the ResultAPI that HiveGraph
 * builds from that request's response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.AcaUserQuitRequest

internal class UserDeleteHandler(private val callback: (ResultAPI, AcaUserQuitRequest) -> Unit) : (AcaUserQuitRequest) -> Unit {

    override fun invoke(it: AcaUserQuitRequest) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
