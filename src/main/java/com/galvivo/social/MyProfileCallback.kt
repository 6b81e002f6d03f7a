/*
 * Delivers the user's own profile as a one-item list and caches it. If the result failed or the
 * profile is null, the listener gets a GetMyProfile failure code and null.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserMe

class MyProfileCallback(private val listener: SocialHive.ProfileListener) :
    (ResultAPI, UserMe, SocialHive.ProfileHive?) -> Unit {
    override fun invoke(resultApi: ResultAPI, userMe: UserMe, myProfile: SocialHive.ProfileHive?) {
        if (resultApi.isSuccess && myProfile != null) {
            val profileList = arrayListOf(myProfile)
            HiveUserCache.addProfile(myProfile)

            listener.onProfile(resultApi, profileList)
        } else {
            listener.onProfile(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetMyProfile, ""), null)
        }
    }
}
