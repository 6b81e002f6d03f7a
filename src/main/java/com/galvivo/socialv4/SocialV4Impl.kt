/*
 * Routes SocialV4 calls to a per-provider adapter. Each method checks the provider type, fetches
 * the adapter with SocialV4ProviderAdapter.getInstance, and forwards the call with a callback
 * wrapping the listener. An unsupported type or a null adapter is answered at once on the listener
 * with an error ResultAPI.
 */
package com.galvivo.socialv4

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter

object SocialV4Impl : HiveSocialV4 {
    val TAG: String = SocialV4Impl::class.java.simpleName

    /**
     * Only FACEBOOK is accepted. A null adapter reports -13 with CommonLibraryMissing, and any
     * other type reports -2 with SocialInvalidParam.
     */
    fun sharePhoto(providerType: SocialV4.ProviderType, listener: SocialV4.SocialV4SharePhotoListener) {
        LoggerImpl.i(TAG, "Call sharePhoto(providerType: ${providerType.stringValue}")

        when (providerType) {
            SocialV4.ProviderType.FACEBOOK -> {
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK)?.sharePhoto(SharePhotoCallback(listener))
                    ?: run {
                        // This logs under SocialV4.TAG, while the other branch uses this object's
                        // TAG.
                        LoggerImpl.d(SocialV4.TAG, "SocialProvider is not initialized.")
                        listener.onShare(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Facebook does not exist"))
                    }
            }
            else -> {
                LoggerImpl.d(TAG, "sharePhoto() ProviderType($providerType) is not supported")
                listener.onShare(ResultAPI(-2, ResultAPI.Code.SocialInvalidParam))
            }
        }
    }

    /**
     * Accepts only HIVE and passes viewType and the nullable url to the adapter unchanged.
     */
    override fun showCommunity(providerType: SocialV4.ProviderType, viewType: SocialV4.ViewType, url: String?, listener: SocialV4.SocialV4ShowCommunityListener) {
        LoggerImpl.i(TAG, "Call showCommunity(providerType: ${providerType.stringValue}, viewType: ${viewType.name})")

        when (providerType) {
            SocialV4.ProviderType.HIVE -> {
                SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.HIVE)?.showCommunity(viewType, url, ShowCommunityCallback(listener))
                    ?: run {
                        LoggerImpl.w(SocialV4.TAG, "SocialProvider is not initialized.")
                        // A missing adapter reports SocialProviderNotInitialized here, whereas
                        // sharePhoto reports CommonLibraryMissing with -13.
                        listener.onShowCommunity(ResultAPI(-2, ResultAPI.Code.SocialProviderNotInitialized))
                    }
            }
            else -> {
                LoggerImpl.d(TAG, "showCommunity() ProviderType($providerType) is not supported")
                listener.onShowCommunity(ResultAPI(-2, ResultAPI.Code.SocialInvalidParam))
            }
        }
    }
}
