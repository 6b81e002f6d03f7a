package com.galvivo.protocol.socialapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import com.galvivo.SocialHive

/** The current name and image of each user of uid_list, from the profile server. */
class ProfileGetUser : SocialApi() {
    lateinit var response: ProfileGetUserResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.profileGetUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProfileGetUserResponse(coreResponse)
    }

    class ProfileGetUserResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
        val userList = ArrayList<SocialHive.ProfileGetUser>()

        init {
            if (isSuccess) {
                contentJSONObject.optJSONArray("user_list")?.let { list ->
                    for (i in 0 until list.length()) {
                        val user = list.optJSONObject(i) ?: continue
                        userList.add(SocialHive.ProfileGetUser(user.optString("uid"), user.optString("name"), user.optString("picture")))
                    }
                }
            }
        }
    }
}
