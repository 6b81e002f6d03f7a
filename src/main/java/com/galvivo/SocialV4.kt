package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.socialv4.SocialV4Impl

/**
 * Every call here logs entry, delegates to SocialV4Impl, then logs return.
 */
object SocialV4 {
    @JvmStatic
    val TAG: String = SocialV4::class.java.simpleName

    interface SocialV4ShowCommunityListener {
        fun onShowCommunity(result: ResultAPI)
    }

    enum class ViewType {
        FullScreen,
        Frame
    }

    interface SocialV4SharePhotoListener {
        fun onShare(result: ResultAPI)
    }

    /**
     * Open Community page which supports 2 modes: FullScreen and Frame.
     *
     * @param providerType Social ProviderType {HIVE, FACEBOOK, GOOGLE, QQ}
     */
    fun showCommunity(providerType: ProviderType, listener: SocialV4ShowCommunityListener) {
        // This overload always opens FullScreen with a null url.
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.stringValue, listener))

        SocialV4Impl.showCommunity(providerType, ViewType.FullScreen, null, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Open Community page which supports 2 modes: FullScreen and Frame.
     *
     * @param providerType Social ProviderType {HIVE, FACEBOOK, GOOGLE, QQ}
     */
    fun showCommunity(providerType: ProviderType, url: String?, listener: SocialV4ShowCommunityListener) {
        // The url is not logged. Passing null behaves like the two-argument overload.
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.stringValue, listener))

        SocialV4Impl.showCommunity(providerType, ViewType.FullScreen, url, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Open Community page which supports 2 modes: FullScreen and Frame.
     *
     * @param providerType Social ProviderType {HIVE, FACEBOOK, GOOGLE, QQ}
     * @param viewType ViewType: Default value is ViewType.FullScreen.
     */
    fun showCommunity(providerType: ProviderType, viewType: ViewType, listener: SocialV4ShowCommunityListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, viewType = %s, listener = %s", providerType.stringValue, viewType, listener))

        // This overload always passes a null url, so a custom url can only be combined with
        // FullScreen.
        SocialV4Impl.showCommunity(providerType, viewType, null, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Share photo contents.
     *
     * @param providerType Social ProviderType {HIVE, FACEBOOK, GOOGLE, QQ}
     */
    fun sharePhoto(providerType: ProviderType, listener: SocialV4SharePhotoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.stringValue, listener))

        SocialV4Impl.sharePhoto(providerType, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * value is not the ordinal. HUAWEI has ordinal 4 but value 13, so reordering entries keeps
     * each value unchanged.
     */
    enum class ProviderType(val value: Int, val description: String) {
        HIVE(1, "HIVE"),
        FACEBOOK(2, "FACEBOOK"),
        GOOGLE(3, "GOOGLE"),
        QQ(4, "QQ"),
        HUAWEI(13, "HUAWEI"),
        OPPO(14, "OPPO"),
        VIVO(15, "VIVO"),
        XIAOMI(16, "XIAOMI"),
        GOOGLE_PLAY_GAMES(17, "GOOGLE_PLAY_GAMES");

        /**
         * This returns the numeric value as decimal text, not description. For example, GOOGLE
         * gives "3", and that is what the showCommunity and sharePhoto logs print.
         */
        val stringValue: String
            get() = value.toString()
    }
}
