/*
 * Reports a MessageNotiCount object to the callback with its ResultAPI and a new SocialBadge
 * holding the response's message count.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.MessageNotiCount

internal class MessageNotiCountHandler(private val callback: (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit) :
    Function1<MessageNotiCount, Unit> {
    override fun invoke(it: MessageNotiCount) {
        // A new badge is made on each call, and only messageCount is set on it.
        val badge = SocialHive.SocialBadge().apply {
            messageCount = it.response.messageCount
        }

        callback.invoke(
            HiveGraph.toResultAPI(it.response), it, badge
        )
    }
}
