/*
 * Turns a finished UserEx into a ResultAPI and an optional profile, then hands both to the
 * callback together with the request.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserEx

internal class UserExHandler(private val callback: (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit) : (UserEx) -> Unit {

    override fun invoke(it: UserEx) {
        var profileHive: SocialHive.ProfileHive? = null

        // The profile is parsed only on success, so a failed response gives the callback null for
        // it.
        if (it.response.isSuccess) {
            profileHive = HiveGraph.toProfileHive(it.response.contentJSONObject)
        }

        callback.invoke(HiveGraph.toResultAPI(it.response), it, profileHive)
    }
}
