/*
 * Passes a finished UndefinedRequest to the callback, along with the ResultAPI that HiveGraph
 * builds from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.UndefinedRequest

internal class UndefinedRequestHandler(private val callback: (ResultAPI, UndefinedRequest) -> Unit) : (UndefinedRequest) -> Unit {

    override fun invoke(it: UndefinedRequest) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
