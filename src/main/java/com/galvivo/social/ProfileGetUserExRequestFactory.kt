package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.ProfileGetUser

// Builds the request through its no-argument constructor by reflection.
object ProfileGetUserExRequestFactory :
    Function0<ProtocolRequest> {
    /**
     * Creates a ProfileGetUser, the same request type ProfileGetUserRequestFactory creates.
     */
    override fun invoke(): ProtocolRequest {
        return ProfileGetUser::class.java.getDeclaredConstructor().newInstance()
    }
}
