package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

/**
 * Carries a blacklisted custom connect on once the blacklist dialog is closed: the sign-in lock is
 * released and the connect finishes with the dialog's result and the server's player.
 */
internal class CustomConnectBlacklistCallback(private val playerInfo: AuthV4.PlayerInfo?,
                                              private val fApiName: String,
                                              private val listener: AuthV4.AuthV4ConnectListener) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(blacklistResultApi: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onConnectFinish(blacklistResultApi, playerInfo, fApiName, listener)
    }
}
