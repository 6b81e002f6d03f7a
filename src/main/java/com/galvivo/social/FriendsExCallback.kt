/*
 * Completes a friends-list response on a newly started thread. It fetches profile images in pages
 * of 300 uids, then fetches vids and caches the profiles unless the account's vid type is "v0",
 * and finally reports to a ProfileListener. Profiles are changed in place, and that same list is
 * delivered. Listener calls made from fetchFriendDetails come from the started thread.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthNetwork
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

class FriendsExCallback(private val listener: SocialHive.ProfileListener) :
    (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(resultApi: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>) {
        if (resultApi.isSuccess) {
            try {
                val uidList = ArrayList<String>()
                for (profile in profileList) {
                    // A null uid becomes an empty string, which keeps uidList index-aligned with
                    // profileList.
                    uidList.add(profile.uid ?: "")
                }
                Thread { fetchFriendDetails(profileList, uidList, listener) }.start()
            } catch (t: Throwable) {
                t.printStackTrace()
                listener.onProfile(
                    ResultAPI(-99, ResultAPI.Code.SocialHIVEResponseFailGetFriends, ""),
                    null
                )
            }
        } else {
            listener.onProfile(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, ""),
                null
            )
        }
    }

    private fun fetchFriendDetails(
        profileList : ArrayList<SocialHive.ProfileHive>,
        uidList: ArrayList<String>,
        listener: SocialHive.ProfileListener,
    ) {
        // Page count: 250 profiles give 1 page, and 301 give 1 + 301/300 = 2. 600 give 1 + 2 = 3;
        // any page for which getPagedUidList returns nothing is skipped below.
        var uidListPages = 1
        if (profileList.size > 300) uidListPages =
            1 + profileList.size / 300 //300명 단위로 나누어 요청한다.
        LoggerImpl.i("[SocialHiveImpl] getFriendsEx, profileList.size : ${profileList.size}, uidListPages : $uidListPages")
        for (pageCnt in 0 until uidListPages) {
            LoggerImpl.i("[SocialHiveImpl] getFriendsEx, pageCnt : $pageCnt")
            // Each page is cut from the full uid array by its page index.
            val targetUidList = SocialHiveImpl.getPagedUidList(uidList.toTypedArray(), pageCnt)
            LoggerImpl.dL("[SocialHiveImpl] getFriendsEx, targetUidList.size : ${targetUidList.size}")
            if (targetUidList.isEmpty()) continue

            // On retCode 0, each returned user's image goes to every profile with the same uid.
            // Any other code leaves the images as they were.
            HiveGraph.profileGetUserEx(targetUidList) { retCode, _, dataList ->
                if (retCode == 0) {
                    for (user in dataList) {
                        for (profile in profileList) {
                            if (profile.uid.equals(user.userId)) {
                                profile.profileImageUrl = user.profileImg
                            }
                        }
                    }
                }
            }
        }

        // With vid type "v0" this block is skipped, so the profiles are delivered without vids and
        // are not added to HiveUserCache.
        if (HiveLifecycle.getAccount().vidType != "v0") {
            LoggerImpl.i("[SocialHiveImpl] getFriendsEx, find vid")
            val vidResult =
                AuthNetwork.LoginCenter.getVid(uidList).request()
            if (vidResult.response.isSuccess) {
                try {
                    // Vids are assigned by position, and only when the counts match.
                    if (uidList.size == vidResult.response.vidList.size) {
                        for (i in 0 until vidResult.response.vidList.size) {
                            profileList[i].vid =
                                vidResult.response.vidList[i] //vid 추가
                        }
                    }
                    HiveUserCache.addProfiles(profileList)
                } catch (e:Exception) {
                    LoggerImpl.w("getFriendsEx, Exception : $e")
                    // An error while applying vids reports -1 with the profiles and stops here.
                    listener.onProfile(
                        ResultAPI(
                            -1,
                            ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                            ""
                        ), profileList
                    )
                    return
                }
            } else {
                listener.onProfile(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                        ""
                    ), null
                )
                return
            }
        }
        // Reached only when the vid step succeeded or was skipped.
        listener.onProfile(ResultAPI(), profileList)
    }
}
