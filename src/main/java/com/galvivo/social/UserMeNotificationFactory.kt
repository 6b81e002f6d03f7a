/*
 * Creates a new UserMeNotification request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.UserMeNotification

internal object UserMeNotificationFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UserMeNotification::class.java.getDeclaredConstructor().newInstance()
    }
}
