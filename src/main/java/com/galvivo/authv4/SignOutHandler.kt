/*
 * Converts a SignOut response to a ResultAPI and hands both to the callback, with no other
 * handling.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.SignOut

internal class SignOutHandler(private val callback: (ResultAPI, SignOut) -> Unit) :
        (SignOut) -> Unit {

    override fun invoke(it: SignOut) {
        callback.invoke(AuthV4Network.toResultAPI(it.response), it)
    }
}
