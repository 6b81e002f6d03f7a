/*
 * Stand-in for Google Sign-In (Google Play services' account picker), which cannot sign in under
 * Robolectric. It takes the place of the SDK's Google sign-in module in HiveModuleManager. The
 * account the user picks in the sign-in screen is set by a test; with none the user cancels.
 * A signed-in account signs in again silently until it signs out.
 */
package stubs.google

import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn.GoogleAccount

object GoogleSignInStandIn : ProviderGoogleSignIn {
    data class Account(
        override val openId: String,
        override val openIdToken: String = "token-$openId",
        override val email: String = "$openId@example.com",
        override val displayName: String = openId,
        override val photoUrl: String = "",
        override val serverAuthCode: String = "",
    ) : GoogleAccount

    /** The account the user picks when the sign-in screen is shown; null: the user cancels it. */
    var picked: GoogleAccount? = null

    override var currentAccount: GoogleAccount? = null
        private set

    override val googleAppId: String = ""
    override val googleServerClientId: String = "stand-in.apps.example"

    override fun getVersionInfo(): Map<String, String> = emptyMap()

    override fun setRequestEmail(requestEmail: Boolean) {}

    override fun setRequestServerAuthCode(requestServerAuthCode: Boolean) {}

    override fun silentSignIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) =
        listener(currentAccount != null, if (currentAccount != null) "SUCCESS" else "SIGN_IN_REQUIRED", currentAccount)

    override fun signIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) {
        currentAccount = picked
        listener(picked != null, if (picked != null) "SUCCESS" else "CANCELED", picked)
    }

    override fun signOut(listener: (Boolean, String?) -> Unit) {
        currentAccount = null
        listener(true, "SUCCESS")
    }
}
