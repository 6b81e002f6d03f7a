/*
 * Passes a finished UserMeNotification to the callback, along with the ResultAPI that HiveGraph
 * builds from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.UserMeNotification

internal class UserMeNotificationHandler(private val callback: (ResultAPI, UserMeNotification) -> Unit) : (UserMeNotification) -> Unit {

    override fun invoke(it: UserMeNotification) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
