/*
 * Wraps the Hercules SDK in a singleton that keeps one flag. initialize() passes the most recent
 * activity and the configured game id to the SDK, and sets the flag only when the game id is not
 * blank. setDeviceId and setPlayerId log an error and return until that flag is set, so initialize
 * must run first. They also skip null ids.
 */
package com.galvivo.hercules

import com.com2us.security.Hercules
import com.galvivo.HiveActivity
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl

object ProviderHercules {
    /**
     * Only initialize() sets this flag, and nothing resets it.
     */
    private var isInitialized = false

    fun initialize() {
        // Init hiveHercules
        val gameId = Configuration.gameId
        // A blank id, such as only spaces, leaves the flag false, so both setters below only log
        // errors.
        if (gameId.isBlank()) {
            LoggerImpl.e("[Hercules] ProviderHercules Not set game id.")
        } else {
            LoggerImpl.dL("[Hercules] ProviderHercules initialize. gameId : $gameId")
            // The dL line includes the game id; the dR line leaves it out.
            LoggerImpl.dR("[Hercules] ProviderHercules initialize. gameId")
            Hercules.initialize(HiveActivity.getRecentActivity(), gameId)
            isInitialized = true
        }
    }

    fun setDeviceId(deviceId: String?) {
        if (!isInitialized) {
            LoggerImpl.e("[Hercules] ProviderHercules setDeviceId() Not initialized")
            return
        }

        // A null id is logged and skipped rather than passed to the SDK.
        if (deviceId != null) {
            LoggerImpl.dL("[Hercules] ProviderHercules setDeviceId : $deviceId")
            LoggerImpl.dR("[Hercules] ProviderHercules setDeviceId")
            Hercules.setDeviceId(deviceId)
        } else {
            LoggerImpl.e("[Hercules] ProviderHercules Not set device id.")
        }
    }

    fun setPlayerId(playerId: String?) {
        if (!isInitialized) {
            LoggerImpl.e("[Hercules] ProviderHercules setPlayerId() Not initialized")
            return
        }

        if (playerId != null) {
            LoggerImpl.dL("[Hercules] ProviderHercules setPlayerId : $playerId")
            LoggerImpl.dR("[Hercules] ProviderHercules setPlayerId")
            Hercules.setPlayerId(playerId)
        } else {
            LoggerImpl.e("[Hercules] ProviderHercules Not set player id.")
        }
    }
}
