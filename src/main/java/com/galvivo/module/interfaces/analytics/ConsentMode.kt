package com.galvivo.module.interfaces.analytics

import android.app.Activity
import com.galvivo.Analytics
import com.galvivo.module.HiveModule

/**
 * Consent-mode module (the consent dialog for analytics tracking). The SDK's own is
 * HiveConsentMode (analytics.consentmode); without a registered one AnalyticsImpl answers its
 * callers with CommonLibraryMissing.
 */
interface ConsentMode : HiveModule {
    override fun getHiveModuleName(): String = ConsentMode::class.java.name

    fun setDefaultPrivacyPolicyUrl(url: String)
    fun showConsentMode(
        activity: Activity,
        consentMode: Analytics.ConsentMode?,
        listener: Analytics.ConsentModeListener
    )

    /**
     * Shows the dialog only when consent is still required; checkCmp also consults a consent
     * management platform.
     */
    fun showConsentModeIfRequire(
        activity: Activity,
        checkCmp: Boolean,
        consentMode: Analytics.ConsentMode?,
        listener: Analytics.ConsentModeListener
    )
}
