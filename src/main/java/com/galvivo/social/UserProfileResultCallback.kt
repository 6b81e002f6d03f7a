package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserEx

/**
 * 내 프로필 정보 요청 결과를 처리
 */
class UserProfileResultCallback(private val listener: SocialHive.ProfileListener) :
        (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit {
    /**
     * Each path either reports failure once with a null list or hands the listener and original
     * resultAPI to UserProfileResultHandler.
     */
    override fun invoke(resultAPI: ResultAPI, userEx: UserEx, profileHive: SocialHive.ProfileHive?) {
        if(resultAPI.isFailure) {
            listener.onProfile(
                    ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, userEx.response.errorMsg),
                    null
            )
            return
        }

        // A null or empty uid ends here, because the uid is the only key for the extended profile
        // request.
        if(profileHive == null || profileHive.uid.isNullOrEmpty()) {
            listener.onProfile(
                    ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetProfiles, "User profile info is null or empty."),
                    null
            )
            return
        }


        // 프로필 수신 후 해당 uid 로 확장 프로필 정보를 요청
        val uids : ArrayList<String> = arrayListOf(profileHive.uid ?: "")
        HiveGraph.profileGetUserEx(uids, UserProfileResultHandler(profileHive, listener, resultAPI))
    }
}
