/*
 * Wraps several Google Play services calls behind the GoogleBase interface. It offers a blocking
 * advertising-ID lookup and a thread-based variant that passes the ID and the limit-tracking flag
 * to a callback. It also checks Play Services availability and can show Google's resolution
 * dialog, installs the security provider, and reports library versions read from bundled
 * properties resources. The class holds no state and each method stands alone; failures are logged
 * and become false, a missing map entry or a callback that is never called, rather than thrown
 * exceptions.
 */
package com.galvivo.module.googlebase

import android.app.Activity
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.core.Logger
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.GoogleBase
import java.util.Properties

class HiveModuleGoogleBase : GoogleBase {
    /**
     * 광고 식별자를 리턴한다.<br/>
     * 제한된 광고추적(Limit Ad Tracking) 여부를 반환한다.<br/>
     *
     * @param[context] 컨텍스트
     * @return Info 광고 식별자
     */
    @WorkerThread
    @Throws(Exception::class)
    fun getAdvertisingClientInfo(context: Context): AdvertisingIdClient.Info =
        AdvertisingIdClient.getAdvertisingIdInfo(context)

    /**
     * Each library is read in its own runCatching, so a missing properties resource or an unusable
     * recentActivity drops only that key; for example, if only the analytics file is absent, the
     * map holds just the ads-identifier version.
     */
    override fun getVersionInfo(): Map<String, String> = HashMap<String, String>().also {
        runCatching {
            Properties().also { properties ->
                HiveActivity.recentActivity.classLoader.getResourceAsStream("play-services-ads-identifier.properties").use { stream -> properties.load(stream) }
                it[ModuleCheckName.play_Services_Ads_Identifier] = properties.getProperty("version")
            }
        }
        runCatching {
            Properties().also { properties ->
                HiveActivity.recentActivity.classLoader.getResourceAsStream("play-services-analytics.properties").use { stream -> properties.load(stream) }
                it[ModuleCheckName.play_Services_Analytics] = properties.getProperty("version")
            }
        }
    }

    /**
     * Failures from installIfNeeded are logged as a warning and swallowed, so callers carry on
     * without knowing whether the provider was installed.
     */
    override fun installProvider(context: Context) {
        runCatching {
            @Suppress("DEPRECATION")
            ProviderInstaller.installIfNeeded(context)
        }.onFailure { e -> Logger.w("GoogleBase, ProviderInstaller exception : $e") }
    }

    override fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean =
        try {
            val apiInstance = GoogleApiAvailability.getInstance()

            // A minApkVersion of 0 means no explicit minimum, so the overload without a version
            // argument is used.
            val resultCode = if (minApkVersion == 0) apiInstance.isGooglePlayServicesAvailable(context)
            else apiInstance.isGooglePlayServicesAvailable(context, minApkVersion)

            Logger.d("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable : ${apiInstance.getErrorString(resultCode)}")

            when(resultCode) {
                ConnectionResult.SUCCESS -> true
                ConnectionResult.SERVICE_MISSING,
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                ConnectionResult.SERVICE_DISABLED,
                ConnectionResult.SERVICE_INVALID,
                ConnectionResult.SERVICE_UPDATING -> {
                    // The dialog needs an Activity: the passed context if it is one, otherwise
                    // HiveActivity.recentActivity once it is initialised. With neither, nothing is
                    // shown and false is still returned. Showing the dialog is posted to the UI
                    // thread because this method may be called from another thread.
                    if(show) {
                        (if(context is Activity) context
                        else if(HiveActivity.isActivityInitialized) HiveActivity.recentActivity
                        else null)?.let { dialogActivity ->
                            dialogActivity.runOnUiThread {
                                apiInstance.getErrorDialog(dialogActivity, resultCode, 0x2cb2)?.show()
                            }
                        }
                    }

                    false
                }
                else -> false
            }
        } catch (e: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch for
            // the case where Play Services classes cannot be loaded at runtime.
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable NoClassDefFoundError: ${e.message}")
            false
        } catch (e: Exception) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable Exception: ${e.message}")
            false
        }

    @AnyThread
    override fun getAdvertisingClientInfo(context: Context, callback: (String?, Boolean) -> Unit) {
        // The lookup blocks, so it runs on a new thread, and callback is invoked on that thread,
        // not the caller's. On failure only a warning is logged and callback is never called. The
        // outer runCatching guards creating and starting the thread.
        runCatching {
            Thread {
                runCatching {
                    getAdvertisingClientInfo(context)
                }.onSuccess { info ->
                    callback(info.id, info.isLimitAdTrackingEnabled)
                }.onFailure { e -> Logger.w("GoogleBase, getAdvertisingIdInfo exception : $e") }
            }.start()
        }
    }
}
