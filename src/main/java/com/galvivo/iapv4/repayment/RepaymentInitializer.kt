/*
 * Registers the IAPv4 repayment module through androidx.startup, after the core, base and IAPv4
 * initializers have run, and implements the module's Repayment interface. That interface reports
 * the module version and opens the repayment screen for a given account.
 */
package com.galvivo.iapv4.repayment

import android.app.Activity
import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.IapV4Initializer
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.standalone.HiveLifecycle

import java.util.HashMap

class RepaymentInitializer
    : Initializer<RepaymentInitializer>,
    com.galvivo.module.interfaces.iapv4.Repayment {

    override fun create(context: Context): RepaymentInitializer {
        // Registers this instance with HiveModuleManager, then returns it as the startup
        // component.
        HiveModuleManager.discover(this)
        return this
    }

    // androidx.startup creates every listed initializer before this one, so core, base and IAPv4
    // are set up before discovery runs.
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java,
            IapV4Initializer::class.java
        )
    }

    override fun getVersionInfo(): Map<String, String> {
        val map = HashMap<String, String>()
        map[ModuleCheckName.hive_Iapv4_Repayment] = "24.3.0"
        return map
    }

    override fun showRepayment(
        activity: Activity,
        account: HiveLifecycle.HiveAccount,
        startGameListener: () -> Unit
    ) {
        // A new Repayment is built on every call, and the listener is handed on to show unchanged.
        Repayment(activity, account).show(startGameListener)
    }
}
