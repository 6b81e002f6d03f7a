/*
 * Completes the user's own profile with an image and name from HiveGraph, then caches it and
 * delivers it as a one-item list. Two guard checks come first, and each reports a failure and
 * returns.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserMeEx

class MyProfileExCallback(private val listener: SocialHive.ProfileListener) :
    (ResultAPI, UserMeEx, SocialHive.ProfileHive?) -> Unit {
    override fun invoke(resultApi: ResultAPI, userMeEx: UserMeEx, myProfile: SocialHive.ProfileHive?) {
        if (resultApi.isFailure) {
            // Code -8 carries the server's error message from the response.
            listener.onProfile(
                ResultAPI(
                    -8,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    userMeEx.response.errorMsg
                ), null
            )
            return
        }

        // An empty uid is rejected as well, because the uid is the lookup key below.
        if (myProfile == null || myProfile.uid.isNullOrEmpty()) {
            listener.onProfile(
                ResultAPI(
                    ResultAPI.Code.SocialHIVEResponseFailGetMyProfile,
                    "My profile info is null or empty."
                ), null
            )
            return
        }

        val uidList = arrayListOf<String>()
        uidList.add(myProfile.uid ?: "")
        // The lookup's retCode only decides whether the image and name are updated. Either way,
        // the profile is cached and delivered with ResultAPI().
        HiveGraph.profileGetUserEx(uidList) { retCode, _, dataList ->
            if (retCode == 0) {
                for (user in dataList) {
                    if (myProfile.uid.equals(user.userId)) {
                        myProfile.profileImageUrl = user.profileImg
                        myProfile.userName = user.profileName
                    }
                }

            }
            HiveUserCache.addProfile(myProfile)
            val profileList = arrayListOf(myProfile)
            listener.onProfile(
                ResultAPI(),
                profileList
            )
        }

    }
}
