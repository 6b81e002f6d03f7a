/*
 * Hands a GuestKey object and the ResultAPI from its response to the stored callback.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.GuestKey

internal class GuestKeyHandler(private val callback: (ResultAPI, GuestKey) -> Unit) :
    Function1<GuestKey, Unit> {
    override fun invoke(it: GuestKey) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
