package com.galvivo.module.googlesignin

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn

/**
 * A signed-in Google account as the SDK reads it; a value the account does not hold reads as "".
 */
internal class GoogleAccountWrapper(private val account: GoogleSignInAccount) : ProviderGoogleSignIn.GoogleAccount {
    override val openId: String get() = account.id ?: ""
    override val openIdToken: String get() = account.idToken ?: ""
    override val email: String get() = account.email ?: ""
    override val displayName: String get() = account.displayName ?: ""
    override val photoUrl: String get() = account.photoUrl?.toString() ?: ""
    override val serverAuthCode: String get() = account.serverAuthCode ?: ""
}
