/*
 * Completes a profile lookup. It attaches each returned profile to its vid through the uid-to-vid
 * map, caches the matched profiles, and reports them to an optional listener. Requested vids that
 * got no profile are added at the end. A failed request or a count mismatch reports a null list
 * instead.
 */
package com.galvivo.social

import androidx.collection.ArrayMap

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.Users

internal class GetProfilesCallback(
    private val listener: SocialHive.ProfileListener?,
    private val uidToVidMap: ArrayMap<String, String>,
    private val vidList: ArrayList<String>
) : (ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit {

    override fun invoke(resultApi: ResultAPI, users: Users, profileList: ArrayList<SocialHive.ProfileHive>) {
        if (resultApi.isFailure) {
            // Code -8 carries the response's own error message, unlike the fixed text used for a
            // count mismatch below.
            listener?.onProfile(ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, users.response.errorMsg), null)
            return
        }

        // The count is checked against the map, not vidList. For example, 3 mapped uids with 2
        // profiles returned stops here with code -1, and nothing is cached.
        if (profileList.size != uidToVidMap.size) {
            listener?.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, "Response profile does not match vid count"), null)
            return
        }

        val result = ArrayList<SocialHive.ProfileHive>()
        for (profile in profileList) {
            // A uid that is absent from the map leaves vid null, so the remove below finds nothing
            // to take out.
            profile.vid = uidToVidMap[profile.uid]
            result.add(profile)
            vidList.remove(profile.vid)
        }

        // Only the matched profiles are cached. The uid-less placeholders added next are not.
        HiveUserCache.addProfiles(result)

        // vids that got no profile back are returned without a uid
        if (!vidList.isEmpty()) {
            for (vid in vidList) {
                val profile = SocialHive.ProfileHive()
                profile.vid = vid
                profile.uid = null
                result.add(profile)
            }
        }

        listener?.onProfile(ResultAPI(), result)
    }
}
