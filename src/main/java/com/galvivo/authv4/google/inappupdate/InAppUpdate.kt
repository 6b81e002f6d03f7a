/*
 * Wraps the Play Core in-app update API. launchAppUpdateFlow fetches AppUpdateInfo through a
 * suspending wrapper, then either starts the Play update flow on the most recent activity or
 * reports the state to an UpdateFlowListener. The manager is created lazily with one install-state
 * listener that reports DOWNLOADED, after which completeUpdate asks Play to install. Once a flow
 * starts, this object gets activity lifecycle callbacks until onDestroy unregisters it and drops
 * the manager. updateFlowListener and currentAppUpdateType are set by the latest launch call and
 * shared by every callback.
 */
package com.galvivo.authv4.google.inappupdate

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.galvivo.HiveActivity
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate.UpdateFlowListener
import com.galvivo.ui.OnActivityLifecycle

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class InAppUpdate : OnActivityLifecycle() {
    private var appUpdateManager: AppUpdateManager? = null
    private var updateFlowListener: UpdateFlowListener? = null
    /**
     * onActivityResult acts only when this is FLEXIBLE, and onResume only when it is IMMEDIATE.
     */
    private var currentAppUpdateType: Int = AppUpdateType.IMMEDIATE
    /**
     * Registered once per manager instance by getAppUpdateManager. Only the DOWNLOADED status is
     * forwarded, and other statuses are only logged. It reports to whichever listener the most
     * recent launch stored.
     */
    private val installStatusListener = InstallStateUpdatedListener {
        Logger.v("GoogleAppUpdate, InstallStatus: $it")

        if (it.installStatus() == InstallStatus.DOWNLOADED) {
            updateFlowListener?.onDownloaded()
        }
    }
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult, so results for other
     * requests are ignored.
     */
    private val appUpdateRequestCode = 23718

    /**
     * Requests completion of a downloaded app update and reports whether it succeeded.
     */
    fun completeUpdate(listener: ((success: Boolean) -> Unit)?) {
        Logger.v("GoogleAppUpdate, completeUpdate")

        // The callback runs when the Play task finishes. The listener gets only isSuccessful, and
        // any exception is just logged.
        getAppUpdateManager().completeUpdate().addOnCompleteListener {
            Logger.v("GoogleAppUpdate, completeUpdate - ${it.isSuccessful}: (${it.exception})")
            listener?.invoke(it.isSuccessful)
        }
    }

    /**
     * Bridges the Play task to a suspend call. It resumes with the info on success, and with null
     * on a failed task, a null result or a throw while requesting. The isActive checks skip
     * resuming once the coroutine is no longer active, for example after cancellation.
     */
    private suspend fun getAppUpdateInfo(): AppUpdateInfo? {
        return suspendCancellableCoroutine { continuation ->
            try {
                getAppUpdateManager().appUpdateInfo.addOnCompleteListener {
                    if (it.isSuccessful && it.result != null) {
                        if (continuation.isActive)
                            continuation.resume(it.result)
                    } else {
                        Logger.w("GoogleAppUpdate, getAppUpdateInfo - task failed.: ${it.exception}")
                        if (continuation.isActive)
                            continuation.resume(null)
                    }
                }
            } catch (throwable: Throwable) {
                Logger.w("GoogleAppUpdate, getAppUpdateInfo - failed.: $throwable")
                if (continuation.isActive)
                    continuation.resume(null)
            }
        }
    }

    /**
     * Creates the manager from the init context on first use and registers installStatusListener
     * on it. After onDestroy clears the field, the next call builds a new manager and registers
     * the listener again.
     */
    private fun getAppUpdateManager(): AppUpdateManager {
        return appUpdateManager ?: run {
            (AppUpdateManagerFactory.create(HiveCoreInitializer.initContext)).also {
                it.registerListener(installStatusListener);
                appUpdateManager = it
            }
        }
    }

    fun launchAppUpdateFlow(appUpdateType: Int, listener: UpdateFlowListener) {
        Logger.v("GoogleAppUpdate, startUpdateFlow($appUpdateType)")

        // Stored before the async check so that the install listener and lifecycle callbacks
        // report to this caller. A later launch replaces it.
        updateFlowListener = listener
        currentAppUpdateType = appUpdateType

        // The main dispatcher keeps startUpdateFlowForResult and listener callbacks on the main
        // thread. The scope is not tied to any lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            val appUpdateInfo = getAppUpdateInfo()
            if (appUpdateInfo != null) {
                Logger.v(
                    "GoogleAppUpdate, appUpdateInfo: \n" +
                            "    updateAvailability: ${appUpdateInfo.updateAvailability()}\n" +
                            "    installStatus: ${appUpdateInfo.installStatus()}\n"
                )
                // Picks the outcome. If an update is available and the type is allowed, the flow
                // starts. A developer-triggered update that is downloading gives onDownloading,
                // and one already downloaded gives onDeveloperTriggered. Anything else gives
                // onNotAvailable. For example, requesting FLEXIBLE when only IMMEDIATE is allowed
                // ends in onNotAvailable.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(appUpdateType)
                ) {
                    // Registering before the flow starts lets onActivityResult and onResume reach
                    // this object when the Play update screen returns.
                    HiveActivity.registerHiveActivityLifecycleListeners(this@InAppUpdate)
                    Logger.v("GoogleAppUpdate, UPDATE_AVAILABLE, startUpdateFlowForResult.")
                    try {
                        getAppUpdateManager().startUpdateFlowForResult(
                            appUpdateInfo,
                            appUpdateType,
                            HiveActivity.recentActivity,
                            appUpdateRequestCode
                        )
                    } catch (throwable: Throwable) {
                        Logger.w("GoogleAppUpdate, startUpdateFlowForResult - failed: $throwable}")
                        listener.onNotAvailable()
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING
                ) {
                    Logger.v("GoogleAppUpdate, startUpdateFlow DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, DOWNLOADING.")
                    listener.onDownloading()
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED
                ) {
                    Logger.v("GoogleAppUpdate, startUpdateFlow DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS.")
                    listener.onDeveloperTriggered()
                } else {
                    Logger.v("GoogleAppUpdate, startUpdateFlow - not available.")
                    listener.onNotAvailable()
                }
            } else {
                listener.onNotAvailable()
                Logger.w("GoogleAppUpdate, startUpdateFlow - getAppUpdateInfo error.")
            }
        }
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Logger.v("GoogleAppUpdate, onActivityResult requestCode: $requestCode, resultCode: $resultCode")

        // Only flexible flows report here. RESULT_OK means the user accepted and the download
        // begins, while any other code counts as a cancel. For IMMEDIATE nothing is sent from
        // here, and onResume rechecks instead.
        if (requestCode == appUpdateRequestCode && currentAppUpdateType == AppUpdateType.FLEXIBLE) {
            if (resultCode == RESULT_OK) {
                Logger.v("GoogleAppUpdate, Update Start.")
                updateFlowListener?.onDownloading()
            } else {
                Logger.v("GoogleAppUpdate, Update Canceled.")
                updateFlowListener?.onCanceled()
            }
        }
    }

    override fun onResume(activity: Activity) {
        // When an immediate update was requested and the app comes back to the foreground, the
        // update is still available or a developer-triggered one is in progress, the flow is
        // started again. A null info result is ignored without notifying the listener.
        if (currentAppUpdateType == AppUpdateType.IMMEDIATE) {
            CoroutineScope(Dispatchers.Main).launch {
                val appUpdateInfo = getAppUpdateInfo()
                if (appUpdateInfo != null) {
                    Logger.v(
                        "GoogleAppUpdate, appUpdateInfo in onResume(): \n" +
                                "    updateAvailability: ${appUpdateInfo.updateAvailability()}\n" +
                                "    installStatus: ${appUpdateInfo.installStatus()}\n"
                    )

                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
                        appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    ) {
                        Logger.v("GoogleAppUpdate, IMMEDIATE Update, restart startUpdateFlowForResult in onResume().")
                        try {
                            getAppUpdateManager().startUpdateFlowForResult(
                                appUpdateInfo,
                                currentAppUpdateType,
                                HiveActivity.recentActivity,
                                appUpdateRequestCode
                            )
                        } catch (throwable: Throwable) {
                            Logger.w("GoogleAppUpdate, startUpdateFlowForResult in onResume - failed: $throwable}")
                            updateFlowListener?.onNotAvailable()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing the field after unregistering makes a later getAppUpdateManager call build a fresh
     * manager with the listener registered again.
     */
    override fun onDestroy(activity: Activity) {
        Logger.v("GoogleAppUpdate, onDestroy")
        HiveActivity.unregisterHiveActivityLifecycleListeners(this)
        getAppUpdateManager().unregisterListener(installStatusListener);
        appUpdateManager = null
    }
}
