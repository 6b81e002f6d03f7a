// Stand-in for the outside security module (com.com2us.security.Hercules), which no registry here serves.
// It guards nothing: the game id, activity, device id and player id it is given are kept to be read back.
package com.com2us.security

import android.app.Activity

object Hercules {
    var activity: Activity? = null
        private set
    var gameId: String? = null
        private set
    var deviceId: String? = null
        private set
    var playerId: String? = null
        private set

    @JvmStatic
    fun initialize(activity: Activity?, gameId: String) {
        this.activity = activity
        this.gameId = gameId
    }

    @JvmStatic
    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    @JvmStatic
    fun setPlayerId(playerId: String) {
        this.playerId = playerId
    }
}
