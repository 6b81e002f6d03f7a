/*
 * Declares the Google services module contract: a Play services availability check, provider
 * install and advertising info lookup. The module name is supplied by default.
 */
package com.galvivo.module.interfaces

import android.content.Context
import androidx.annotation.AnyThread
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.PlayerResultCallback

interface GoogleBase : HiveModule {
    override fun getHiveModuleName(): String
        = HiveModuleName.service_Google_Base
    fun isGooglePlayServicesAvailable(context: Context, show: Boolean = false, minApkVersion: Int = 0): Boolean
    fun installProvider(context: Context)
    /**
     * The result comes back through the callback's nullable String and Boolean, not as a return
     * value.
     */
    @AnyThread
    fun getAdvertisingClientInfo(context: Context, callback: (String?, Boolean) -> Unit)
}
