/*
 * Declares the module contract for Google sign-in. Two setters choose whether email and a server
 * auth code are requested. silentSignIn and signIn report a success flag, an optional message and
 * an optional GoogleAccount. currentAccount gives the signed-in account or null.
 */
package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.PlayerResultCallback
import callback.ResultCallback

interface ProviderGoogleSignIn : HiveModule {
    /**
     * Read-only identity, token and profile fields of a signed-in Google account.
     */
    interface GoogleAccount {
        val openId: String
        val openIdToken: String
        val email: String
        val displayName: String
        val photoUrl: String
        val serverAuthCode: String
    }

    override fun getHiveModuleName() = HiveModuleName.authV4_Provider_Google_SignIn
    val googleAppId: String
    val googleServerClientId: String
    val currentAccount: GoogleAccount?
    fun setRequestEmail(requestEmail: Boolean)
    fun setRequestServerAuthCode(requestServerAuthCode: Boolean)
    fun silentSignIn(listener: (Boolean, String?, GoogleAccount?) -> Unit)
    fun signIn(listener: (Boolean, String?, GoogleAccount?) -> Unit)
    fun signOut(listener: (Boolean, String?) -> Unit)
}
