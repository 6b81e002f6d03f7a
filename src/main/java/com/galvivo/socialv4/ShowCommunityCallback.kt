package com.galvivo.socialv4

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter

/**
 * Hands the provider's showCommunity result (the page closed, or why it did not open) on to the
 * caller's listener unchanged.
 */
internal class ShowCommunityCallback(private val listener: SocialV4.SocialV4ShowCommunityListener) : SocialV4ProviderAdapter.ShowCommunityListener {
    override fun onShowCommunity(resultAPI: ResultAPI) {
        LoggerImpl.apiCallbackLog(SocialV4.TAG, "showCommunity", resultAPI.toString())
        listener.onShowCommunity(resultAPI)
    }
}
