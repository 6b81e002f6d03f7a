/*
 * Routes activity callbacks and Hive lifecycle events to AnalyticsImpl and RemoteLoggerV2.
 * Constructing an instance registers it with both listener lists, so callbacks arrive from then
 * on. Analytics is initialized when setup or initialization finishes, or at sign-in when
 * ConfigurationImpl.isAgreementDetermineBaseAccount is set. Sign-in and sign-out also set or clear
 * the custom user id and switch the concurrent-user log on or off.
 */
package com.galvivo.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.analytics.AnalyticsImpl.FunnelsTrack
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.NetworkObserver
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import com.galvivo.standalone.HiveLifecycle.HiveLifecycleListener
import com.galvivo.ui.OnActivityLifecycle

internal class AnalyticsLifeCycle : OnActivityLifecycle(), HiveLifecycleListener {

    /**
     * Initializes with the account's did, which may be null, and the configured analytics id. It
     * then sets transfer readiness from the current network availability.
     */
    private fun analyticsInit() {
        val analyticsId = Configuration.analyticsId.toString()
        HiveLifecycle.getAccount().also {
            AnalyticsImpl.initialize(it?.did, analyticsId)
            AnalyticsImpl.setTransferReadyState(HiveLifecycle.getNetworkAvailable())
        }
    }

    init {
        HiveLifecycle.registerHiveLifecycleListeners(this)
        HiveActivity.registerHiveActivityLifecycleListeners(this)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Attached on every activity create and detached again in onSignIn.
        NetworkObserver.attach(AnalyticsImpl.networkResponseObserver)
        AnalyticsImpl.onCreate(activity.intent)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        AnalyticsImpl.onNewIntent(activity, intent)
        RemoteLoggerV2.onNewIntent(activity, intent)
    }

    override fun onPause(activity: Activity) {
        AnalyticsImpl.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        AnalyticsImpl.onResume(activity)
        RemoteLoggerV2.onResume(activity)
    }

    override fun onSetupFinished() {
        // Without the account-based agreement flag, analytics starts here. With the flag set, it
        // waits for onSignIn instead.
        if (ConfigurationImpl.isAgreementDetermineBaseAccount.not()) {
            analyticsInit()
        }
        AnalyticsImpl.sendDeviceInfoLog()
    }

    override fun onInitializeFinished() {
        analyticsInit()
        AnalyticsImpl.sendDeviceInfoLog()
    }

    override fun onSignIn(hiveAccount: HiveAccount) {
        if (ConfigurationImpl.isAgreementDetermineBaseAccount) {
            analyticsInit()
        }
        NetworkObserver.detach(AnalyticsImpl.networkResponseObserver)
        // Prefer the vid, fall back to the uid.
        val identify: String? = when {
            hiveAccount.vid.isNullOrBlank().not() -> hiveAccount.vid
            hiveAccount.uid.isNullOrBlank().not() -> hiveAccount.uid
            else -> null
        }
        // No custom user id is set when both vid and uid are blank.
        identify?.let(AnalyticsImpl::setCustomUserId)
        AnalyticsImpl.sendUserEntryFunnelsLogs(FunnelsTrack.LOGIN)
        AnalyticsImpl.activateConCurrentUserLog()
        AnalyticsImpl.sendDeviceInfoLog()
    }

    override fun onSignOut() {
        AnalyticsImpl.setCustomUserId(null)
        AnalyticsImpl.deactivateConcurrentUserLog()
    }

    override fun onNetworkAvailable(isAvailable: Boolean) {
        AnalyticsImpl.setTransferReadyState(isAvailable)
    }
}
