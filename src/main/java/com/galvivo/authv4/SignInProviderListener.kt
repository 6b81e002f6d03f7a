/*
 * Continues sign-in after a provider login returns. A failed login or a blank provider user id
 * ends sign-in at once through AuthV4Impl.onSignInFinish with no player. Otherwise the flow moves
 * on to AuthV4Impl.processGamerId. The exception is a Google login with
 * Configuration.googleLegacySupport on, which first tries the Google Play Games adapter and leaves
 * the rest to GoogleLoginCallback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.core.Configuration

internal class SignInProviderListener(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener,
    private val providerType: AuthV4.ProviderType
) :
    AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(resultAPI: ResultAPI) {
        if (resultAPI.isSuccess) {
            // check provider user id
            if (provider.userId.isBlank()) {
                // A successful login with no user id is still reported as a failure, with code
                // AuthV4ResponseFailProviderUserID.
                AuthV4Impl.onSignInFinish(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4ResponseFailProviderUserID,
                        "idp user id is empty."
                    ),
                    null,
                    fApiName,
                    listener
                )
            } else {
                // login to google play games
                if (Configuration.googleLegacySupport && providerType == AuthV4.ProviderType.GOOGLE) {
                    // When getInstance gives null for Play Games, the run block falls back to the
                    // plain gamer-id path.
                    AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.GOOGLE_PLAY_GAMES)
                        ?.let {
                            it.login(
                                GoogleLoginCallback(
                                    provider,
                                    fApiName,
                                    listener
                                )
                            )
                        } ?: run {
                        AuthV4Impl.processGamerId(
                            provider,
                            fApiName,
                            listener
                        )
                    }
                } else {
                    AuthV4Impl.processGamerId(
                        provider,
                        fApiName,
                        listener
                    )
                }
            }
        } else {
            // The provider's own failure result is passed through unchanged.
            AuthV4Impl.onSignInFinish(
                resultAPI,
                null,
                fApiName,
                listener
            )
        }
    }
}
