package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class ConnectFinishProfileListener(private val localPlayerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val connectResult: ResultAPI,
    private val listener: AuthV4.AuthV4ConnectListener?,
    private val conflictPlayer: AuthV4.PlayerInfo?) : AuthV4.AuthV4GetProfileListener {
    /**
     * Sign-in finishes whether or not the profile fetch succeeds. The profile only refreshes name
     * and image.
     */
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        if (result.isSuccess && profileInfoList != null) {
            // Only the first profile in the list is read.
            profileInfoList.firstOrNull()?.let{ profileInfo ->
                when (localPlayerInfo.playerId == profileInfo.playerId) {
                    true -> {
                        localPlayerInfo.playerName = profileInfo.playerName
                        localPlayerInfo.playerImageUrl = profileInfo.playerImageUrl

                        // The updated player is written to properties before it replaces
                        // AuthV4Impl.playerInfo.
                        localPlayerInfo.serialize ().let{ serializedPlayerInfo ->
                            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializedPlayerInfo)
                            Property.INSTANCE.writeProperties(); AuthV4Impl.playerInfo = localPlayerInfo
                        }
                    }
                    else -> {}
                }
            }
        }

        // The caller always gets the original connect result and conflict player on the main
        // looper, never the profile result.
        AuthV4Impl.mainLooperHandler.post { LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$connectResult")
            listener?.onAuthV4Connect(connectResult, conflictPlayer)
        }
    }
}
