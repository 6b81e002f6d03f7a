/*
 * Indexes profiles in memory by uid, with a second map from vid to uid so getProfileByVID can
 * resolve a profile in two lookups. Re-adding a uid or vid overwrites its earlier entry.
 */
package com.galvivo.social

import com.galvivo.SocialHive
import java.util.concurrent.ConcurrentHashMap

object HiveUserCache {

    private val uidToProfile: MutableMap<String, SocialHive.ProfileHive> by lazy {
        ConcurrentHashMap()
    }

    private val vidToUid: MutableMap<String, String> by lazy {
        ConcurrentHashMap()
    }

    fun addProfile(profile: SocialHive.ProfileHive?) {
        if (null == profile) return
        val uid = profile.uid ?: return
        if (uid.isNullOrBlank()) return

        uidToProfile[uid] = profile

        // Profiles lacking a vid stay stored by uid but can't be reached through getProfileByVID.
        val vid = profile.vid ?: return
        if (vid.isNullOrBlank()) return

        vidToUid[vid] = uid
    }

    fun addProfiles(profileList: List<SocialHive.ProfileHive>) {
        profileList.forEach { profile -> addProfile(profile) }
    }

    fun getAllUsers(): Array<SocialHive.ProfileHive> {
        return uidToProfile.values.toTypedArray()
    }

    fun getProfileByVID(vid: String): SocialHive.ProfileHive? {
        val uid = vidToUid[vid]
        if (uid != null) return uidToProfile[uid]
        return null
    }
}
