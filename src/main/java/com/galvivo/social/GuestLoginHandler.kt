/*
 * Hands a GuestLogin object and the ResultAPI from its response to the stored callback.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.GuestLogin

internal class GuestLoginHandler(private val callback: (ResultAPI, GuestLogin) -> Unit) :
    Function1<GuestLogin, Unit> {
    override fun invoke(it: GuestLogin) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
