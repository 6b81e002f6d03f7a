package com.galvivo.authv4

import android.net.Uri
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.protocol.UrlManager

/**
 * Hosts the conflict selection page of showConflictSelection, posting postData (its view_id and
 * the players' data). The page answers with hive://selectconflict?player_id=<chosen player id>;
 * that choice goes on through selectConflict. Closing the page (no answer) or any other hive
 * scheme cancels: the conflicting provider is logged out and the conflict dropped. A page error
 * fails (-5) and keeps the conflict for another try.
 */
internal class ConflictSelectionCallback(
    postData: String,
    private val conflictProviderType: AuthV4.ProviderType,
    listener: AuthV4.AuthV4SignInListener,
    fApiName: String
) : AuthV4PageLifecycle(UrlManager.AuthV4Web.selectConflict, postData, "selectconflict", "showConflictSelection", fApiName, listener) {

    override fun onAnswer(answer: Uri?, select: String?) {
        val selectedPlayerId = answer?.getQueryParameter("player_id")?.toLongOrNull()
        when {
            selectedPlayerId != null -> {
                // showConflictSelection holds the sign-in flag for the page;
                // selectConflict takes it again.
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.selectConflict(selectedPlayerId, listener)
            }
            select.isNullOrBlank() -> logoutConflictProvider(WebViewSelectCancelLogoutListener(conflictProviderType, fApiName, listener))
            else -> logoutConflictProvider(WebViewSchemeCancelLogoutListener(conflictProviderType, fApiName, listener))
        }
    }

    private fun logoutConflictProvider(logoutListener: AuthV4ProviderAdapter.ProviderLogoutListener) {
        AuthV4ProviderAdapter.getInstance(conflictProviderType)?.logout(logoutListener)
            ?: logoutListener.onProviderLogoutListener(ResultAPI())
    }
}
