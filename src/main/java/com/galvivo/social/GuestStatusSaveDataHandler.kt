/*
 * Hands a GuestStatusSaveData object and its response's ResultAPI to the callback, calling it
 * directly rather than through invoke.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.GuestStatusSaveData

internal class GuestStatusSaveDataHandler(private val callback: (ResultAPI, GuestStatusSaveData) -> Unit) :
    Function1<GuestStatusSaveData, Unit> {
    override fun invoke(it: GuestStatusSaveData) {
        callback(HiveGraph.toResultAPI(it.response), it)
    }
}
