/*
 * Fills in a profile from a profile lookup and returns it. When the error code is zero, it copies
 * the image URL and name from every list entry whose userId matches the profile uid. It then
 * caches the profile and reports it as a one-element list, together with the result given at
 * construction.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.ProfileGetUser
import java.util.ArrayList

internal class UserProfileResultHandler(
    private val profileHive: SocialHive.ProfileHive,
    private val listener: SocialHive.ProfileListener,
    private val resultApi: ResultAPI
) : (Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit {
    override fun invoke(errorCode: Int, profileGetUser: ProfileGetUser, profileGetUserList: ArrayList<SocialHive.ProfileGetUser>) {
        val errorCodeZero = 0
        if (errorCode == errorCodeZero) {
            for (item in profileGetUserList) {
                // Matching is case-sensitive. If several entries match, the last one's values win,
                // and with none the profile keeps its earlier fields.
                if (profileHive.uid.equals(item.userId, ignoreCase = false)) {
                    profileHive.profileImageUrl = item.profileImg
                    profileHive.userName = item.profileName
                }
            }
        }
        // The profile is cached and reported even when errorCode is nonzero, using the stored
        // resultApi rather than the error code.
        HiveUserCache.addProfile(profileHive)
        listener.onProfile(resultApi, arrayListOf(profileHive))
    }
}
