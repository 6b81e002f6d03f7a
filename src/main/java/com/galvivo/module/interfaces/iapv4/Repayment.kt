/*
 * Declares the module contract for showing a repayment screen from an activity. The account
 * defaults to HiveLifecycle.account, which is read at each call, and a StartGameCallback is passed
 * in as the listener.
 */
package com.galvivo.module.interfaces.iapv4

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import callback.StartGameCallback

interface Repayment : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.iapV4_Repayment

    fun showRepayment(
        activity: Activity,
        account: HiveAccount = HiveLifecycle.account,
        startGameListener: StartGameCallback,
    )
}
