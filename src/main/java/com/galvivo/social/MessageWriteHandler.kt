/*
 * Hands a MessageWrite object and the ResultAPI from its response to the stored callback.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialfriendapi.MessageWrite

internal class MessageWriteHandler(private val callback: (ResultAPI, MessageWrite) -> Unit) :
    Function1<MessageWrite, Unit> {
    override fun invoke(it: MessageWrite) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
