package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

/**
 * Carries a blacklisted custom sign-in on once the blacklist dialog is closed: the sign-in finishes
 * with the dialog's result and the server's player.
 */
internal class CustomSignInBlacklistCallback(private val playerInfo: AuthV4.PlayerInfo?,
                                             private val fApiName: String,
                                             private val listener: AuthV4.AuthV4SignInListener) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(blacklistResultApi: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.onSignInFinish(blacklistResultApi, playerInfo, fApiName, listener)
    }
}
