/*
 * Declares the module contract for Apple sign-in: implementations expose a service ID and a
 * redirect URI, and login hands a nullable scheme string to its lambda.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.ActionCallback

interface ProviderAppleSignIn : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.authV4_Provider_Apple_SignIn

    val appleSignInServiceId: String
    val appleSignInUrlDefinedRedirectUri: String

    fun login(
        activity: Activity,
        listener: (scheme: String?) -> Unit,
    )
}
