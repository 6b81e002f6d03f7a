/*
 * Declares the module contract for starting a Google in-app update flow of a given integer type
 * and for completing an update. Flow outcomes arrive through the five-case UpdateFlowListener.
 */
package com.galvivo.module.interfaces.authv4

import androidx.annotation.AnyThread
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.ActionCallback

interface GoogleInAppUpdate : HiveModule {
    interface UpdateFlowListener {
        fun onDownloaded()
        fun onDownloading()
        fun onNotAvailable()
        fun onCanceled()
        fun onDeveloperTriggered()
    }

    override fun getHiveModuleName() = HiveModuleName.authV4_Google_InAppUpdate

    @AnyThread
    fun launchAppUpdateFlow(
        appUpdateType: Int,
        listener: UpdateFlowListener,
    )

    /**
     * The listener defaults to null, so a caller may complete without learning whether it
     * succeeded.
     */
    @AnyThread
    fun completeUpdate(listener: ((succeed: Boolean) -> Unit)? = null)
}
