/*
 * Declares the module contract for verifying an account's real name from an activity and reporting
 * the outcome through an ActionCallback; the module name is fixed here.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import callback.ActionCallback

interface RealNameVerification : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.authV4_Real_Name_Verification

    fun verify(
        activity: Activity,
        account: HiveAccount,
        listener: ActionCallback,
    )
}
