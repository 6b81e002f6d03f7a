package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

/**
 * Logout of a provider that nothing waits for (the losing providers of a conflict selection):
 * the result is only logged.
 */
internal class LogoutCallback : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.d(AuthV4.TAG, "[provider logout] $result")
    }
}
