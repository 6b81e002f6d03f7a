/*
 * Declares the module contract for Weverse login: implementations expose a test flag, a client ID,
 * an access token and a user key, and login reports through a ResultCallback.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.ResultCallback

interface ProviderWeverse : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.authV4_Provider_Weverse
    val weverseIsTest: Boolean
    val weverseClientId: String
    val accessToken: String
    val userKey: String
    fun login(activity: Activity, listener: ResultCallback)
    fun logout()
}
