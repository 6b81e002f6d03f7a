// Stand-in for the Adjust SDK's entry point (com.adjust.sdk.Adjust), which no registry here serves.
// It sends nothing: what it is given is kept so that it can be read back.
package com.adjust.sdk

import android.content.Context
import android.net.Uri

object Adjust {
    var config: AdjustConfig? = null
        private set
    var pushToken: String? = null
        private set
    var isResumed = false
        private set
    var measurementConsent: Boolean? = null
        private set

    val sessionCallbackParameters = LinkedHashMap<String, String?>()
    val trackedEvents = mutableListOf<AdjustEvent>()
    val trackedAdRevenues = mutableListOf<AdjustAdRevenue>()
    val thirdPartySharings = mutableListOf<AdjustThirdPartySharing>()
    val openedUrls = mutableListOf<Uri>()
    val referrers = mutableListOf<String>()

    @JvmStatic
    fun getSdkVersion(): String = "stand-in"

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    @JvmStatic
    fun onResume() {
        isResumed = true
    }

    @JvmStatic
    fun onPause() {
        isResumed = false
    }

    @JvmStatic
    fun addSessionCallbackParameter(key: String, value: String?) {
        sessionCallbackParameters[key] = value
    }

    @JvmStatic
    fun removeSessionCallbackParameter(key: String) {
        sessionCallbackParameters.remove(key)
    }

    @JvmStatic
    fun setPushToken(token: String?, context: Context?) {
        pushToken = token
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        trackedEvents.add(event)
    }

    @JvmStatic
    fun trackAdRevenue(adRevenue: AdjustAdRevenue) {
        trackedAdRevenues.add(adRevenue)
    }

    @JvmStatic
    fun trackThirdPartySharing(thirdPartySharing: AdjustThirdPartySharing) {
        thirdPartySharings.add(thirdPartySharing)
    }

    @JvmStatic
    fun trackMeasurementConsent(enabled: Boolean) {
        measurementConsent = enabled
    }

    @JvmStatic
    fun appWillOpenUrl(url: Uri, context: Context?) {
        openedUrls.add(url)
    }
}
