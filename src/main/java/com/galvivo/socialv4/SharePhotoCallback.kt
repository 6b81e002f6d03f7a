package com.galvivo.socialv4

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl

/**
 * Hands the provider's sharePhoto result on to the caller's listener unchanged.
 */
internal class SharePhotoCallback(private val listener: SocialV4.SocialV4SharePhotoListener) : (ResultAPI) -> Unit {
    override fun invoke(resultAPI: ResultAPI) {
        LoggerImpl.apiCallbackLog(SocialV4.TAG, "sharePhoto", resultAPI.toString())
        listener.onShare(resultAPI)
    }
}
