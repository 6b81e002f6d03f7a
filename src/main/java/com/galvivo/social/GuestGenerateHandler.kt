/*
 * Relays a GuestGenerate object to the callback, along with a ResultAPI made from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.GuestGenerate

internal class GuestGenerateHandler(private val callback: (ResultAPI, GuestGenerate) -> Unit) :
    Function1<GuestGenerate, Unit> {
    override fun invoke(it: GuestGenerate) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
