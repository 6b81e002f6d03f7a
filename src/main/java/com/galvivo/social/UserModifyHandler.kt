/*
 * Passes a finished UserModify to the callback, along with the ResultAPI built from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.UserModify

internal class UserModifyHandler(private val callback: (ResultAPI, UserModify) -> Unit) : (UserModify) -> Unit {

    override fun invoke(it: UserModify) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
