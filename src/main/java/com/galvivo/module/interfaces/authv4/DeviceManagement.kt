/*
 * Declares a pluggable module contract for device management: both operations take an activity,
 * the account and a flag that turns off a subscription guide, and each reports back through an
 * ActionCallback.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import callback.ActionCallback

interface DeviceManagement : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.authV4_Device_Management

    fun show(
        activity: Activity,
        account: HiveAccount,
        disableSubscriptionGuide: Boolean,
        listener: ActionCallback,
    )

    fun checkDevice(
        activity: Activity,
        account: HiveAccount,
        disableSubscriptionGuide: Boolean,
        listener: ActionCallback,
    )
}
