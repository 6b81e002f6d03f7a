package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

/**
 * Carries a blacklisted conflict selection on once the blacklist dialog is closed: the sign-in
 * finishes with the dialog's result and no player.
 */
internal class SelectConflictBlacklistCallback(private val fApiName: String,
                                               private val listener: AuthV4.AuthV4SignInListener) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(blacklistResultApi: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.onSignInFinish(blacklistResultApi, null, fApiName, listener)
    }
}
