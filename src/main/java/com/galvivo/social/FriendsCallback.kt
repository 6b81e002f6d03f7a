/*
 * Turns a friends-list response into profiles with vids for a ProfileListener. On success it
 * collects each profile's uid, asks the login center for the matching vids, writes them onto the
 * profiles, caches the list in HiveUserCache and delivers it. Each failure point reports its own
 * result code.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthNetwork
import com.galvivo.protocol.socialfriendapi.FriendsRequest

class FriendsCallback private constructor(
    private val profileListener: SocialHive.ProfileListener?,
    private val requestListener: SocialHive.AsyncRequestListener?
) : (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit {
    constructor(listener: SocialHive.ProfileListener) : this(listener, null)

    /** For a friend request: the second invoke answers it to this listener. */
    constructor(listener: SocialHive.AsyncRequestListener) : this(null, listener)

    override fun invoke(resultApi: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>) {
        val listener = profileListener ?: return
        if (resultApi.isSuccess) {
            try {
                val uidList = ArrayList<String>()
                for (profile in profileList) {
                    // A null uid becomes an empty string so that uidList stays index-aligned with
                    // profileList.
                    uidList.add(profile.uid ?: "")
                }
                AuthNetwork.LoginCenter.getVid(uidList).request { vidResult ->

                    if (vidResult.response.isSuccess) {
                        try {
                            // Vids are assigned by position, and only when the counts match.
                            // Otherwise the profiles are still cached and delivered without new
                            // vids.
                            if (uidList.size == vidResult.response.vidList.size) {
                                for (i in 0 until vidResult.response.vidList.size) {
                                    profileList[i].vid =
                                        vidResult.response.vidList[i] //vid 추가
                                }
                            }
                            HiveUserCache.addProfiles(profileList)

                            listener.onProfile(resultApi, profileList)
                        }catch (e:Exception) {
                            e.printStackTrace()
                            // A failure while applying vids still hands over the profiles, with
                            // code -1.
                            listener.onProfile(
                                ResultAPI(
                                    -1,
                                    ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                                    ""
                                ), profileList
                            )
                        }
                    } else {
                        listener.onProfile(
                            ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, ""),
                            null
                        )
                    }

                }
            } catch (t: Throwable) {
                t.printStackTrace()
                // A throw while building or sending the vid request reports -99 and no profiles.
                listener.onProfile(ResultAPI(-99, ResultAPI.Code.SocialHIVEResponseFailGetFriends, ""), null)
            }
        } else {
            listener.onProfile(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, ""),
                null
            )
        }
    }

    internal operator fun invoke(resultApi: ResultAPI, friendsRequest: FriendsRequest) {
        val listener = requestListener ?: return
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsRequest.response.contentJSONObject)
        } else {
            // Failure becomes a fixed friends error with an empty message; content is forwarded
            // either way.
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, ""), friendsRequest.response.contentJSONObject)
        }
    }
}
