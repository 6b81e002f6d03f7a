/*
 * Reports a finished UserMeEx to the callback with its ResultAPI and, only when the response
 * succeeds, a profile parsed from the response content.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property
import com.galvivo.protocol.socialapi.UserMeEx

internal class UserMeExHandler(private val callback: (ResultAPI, UserMeEx, SocialHive.ProfileHive?) -> Unit) : (UserMeEx) -> Unit {

    override fun invoke(it: UserMeEx) {
        var profileHive: SocialHive.ProfileHive? = null

        // On failure profileHive stays null, and the callback still runs.
        if (it.response.isSuccess) {
            // The profile's vid comes from the stored account vid
            profileHive = HiveGraph.toProfileHive(it.response.contentJSONObject)
            // This runs after parsing, so it replaces any vid that toProfileHive may have set.
            profileHive.vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
        }

        callback.invoke(HiveGraph.toResultAPI(it.response), it, profileHive)
    }
}
