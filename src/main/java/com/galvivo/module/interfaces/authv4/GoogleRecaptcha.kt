/*
 * Declares the module contract for running a Google reCAPTCHA check, callable from any thread,
 * with the result returned through a PlayerResultCallback.
 */
package com.galvivo.module.interfaces.authv4

import androidx.annotation.AnyThread
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.PlayerResultCallback

interface GoogleRecaptcha : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.authV4_Google_Recaptcha

    @AnyThread
    fun executeRecaptcha(
        listener: PlayerResultCallback,
    )
}
