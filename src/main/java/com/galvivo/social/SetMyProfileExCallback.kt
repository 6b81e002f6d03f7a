/*
 * Reports a set-my-profile result to a ProfileListener with a null profile on both paths; success
 * is rebuilt as a Success result with code 0 and an empty message.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UserModify

/**
 * 내 프로필 설정 요청 결과를 전달함
 */
class SetMyProfileExCallback(private val listener: SocialHive.ProfileListener) : (ResultAPI, UserModify) -> Unit {
    override fun invoke(resultApi: ResultAPI, userModify: UserModify) {
        if (resultApi.isSuccess) {
            listener.onProfile(ResultAPI(0, ResultAPI.Code.Success, ""), null)
        } else {
            // Failure keeps the incoming message but always uses the set-profile failure code.
            val codeError = ResultAPI(
                    ResultAPI.Code.SocialHIVEResponseFailSetMyProfile,
                    resultApi.message
            )
            listener.onProfile(codeError, null)
        }
    }
}
