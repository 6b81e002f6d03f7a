package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.AuthV4.Helper.AuthV4HelperListener
import com.galvivo.AuthV4.Helper.ConflictSingleViewInfo
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

/**
 * AuthV4.Helper: sign-in and account flows in one call each, answering with the resulting
 * player, plus Play Games achievements and leaderboards. [gameProviderType] is the Google
 * provider the game signs in with when no session is kept.
 */
internal abstract class AuthV4Helper {
    protected abstract val gameProviderType: AuthV4.ProviderType

    private val playGames: ProviderGooglePlayGames?
        get() = HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames

    private fun player(): AuthV4.PlayerInfo? = AuthV4Impl.playerInfo

    private fun signInListener(listener: AuthV4HelperListener?) = object : AuthV4.AuthV4SignInListener {
        override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
            listener?.onAuthV4Helper(result, playerInfo)
        }
    }

    private fun notSupported(name: String, listener: AuthV4HelperListener?) {
        val message = "[AuthV4Helper] $name: Google Play Games does not exist."
        listener?.onAuthV4Helper(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, message), player())
    }

    /**
     * Signs the kept session in again when there is one, otherwise with the game's provider. An
     * implicit sign-in with the game's provider that fails answers AuthV4HelperImplifiedLoginFail, so
     * the game goes on to the explicit sign-in.
     */
    fun signIn(listener: AuthV4HelperListener?) {
        if (AuthV4Impl.isAutoSignIn) return AuthV4.signIn(AuthV4.ProviderType.AUTO, signInListener(listener))
        AuthV4.signIn(gameProviderType, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                val answer = if (result.isSuccess || result.needExit()) result
                    else ResultAPI(result.errorCode, ResultAPI.Code.AuthV4HelperImplifiedLoginFail, result.message)
                listener?.onAuthV4Helper(answer, playerInfo)
            }
        })
    }

    fun signOut(listener: AuthV4HelperListener) {
        AuthV4.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) = listener.onAuthV4Helper(result, null)
        })
    }

    fun connect(providerType: AuthV4.ProviderType, listener: AuthV4HelperListener) {
        AuthV4.connect(providerType, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) =
                listener.onAuthV4Helper(result, if (result.code == ResultAPI.Code.AuthV4ConflictPlayer) conflictPlayer else player())
        })
    }

    fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4HelperListener) {
        AuthV4.disconnect(providerType, object : AuthV4.AuthV4DisconnectListener {
            override fun onAuthV4Disconnect(result: ResultAPI) = listener.onAuthV4Helper(result, player())
        })
    }

    /**
     * Signs out, then signs in with the game's provider.
     */
    fun switchAccount(listener: AuthV4HelperListener) {
        AuthV4.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) {
                if (result.isFailure) listener.onAuthV4Helper(result, player())
                else AuthV4.signIn(gameProviderType, signInListener(listener))
            }
        })
    }

    /**
     * Keeps the current player and drops the conflicting one.
     */
    fun resolveConflict(listener: AuthV4HelperListener) {
        AuthV4.resolveConflict(object : AuthV4.AuthV4ResolveConflictListener {
            override fun onAuthV4ResolveConflict(result: ResultAPI) = listener.onAuthV4Helper(result, player())
        })
    }

    /**
     * Shows the current and the conflicting player and signs in the one chosen.
     */
    fun showConflict(listener: AuthV4HelperListener) {
        val conflict = AuthV4Impl.recentConflictPlayerInfo
        val current = player()
        if (conflict == null || current == null) {
            listener.onAuthV4Helper(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidConflictInfo, "no conflict to show"), current)
            return
        }
        AuthV4.showConflictSelection(mapOf("player_id" to current.playerId), mapOf("player_id" to conflict.playerId), signInListener(listener))
    }

    fun showConflict(conflictData: ConflictSingleViewInfo, listener: AuthV4HelperListener) {
        val current = player()
        // The selection page matches each player's data by its player_id.
        val conflict = HashMap<String, Any>(conflictData.getPlayerData()).apply { put("player_id", conflictData.playerId) }
        AuthV4.showConflictSelection(current?.let { mapOf<String, Any>("player_id" to it.playerId) }, conflict, signInListener(listener))
    }

    /**
     * Signs in again when the provider's signed-in user is no longer the one of this player.
     */
    fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4HelperListener) {
        AuthV4.checkProvider(providerType, object : AuthV4.AuthV4CheckProviderListener {
            override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?) {
                val kept = player()?.providerInfoData?.get(providerType)?.providerUserId
                if (result.isSuccess && kept != null && providerInfo != null && providerInfo.providerUserId != kept) {
                    switchAccount(listener)
                } else {
                    listener.onAuthV4Helper(result, player())
                }
            }
        })
    }

    fun playerDelete(listener: AuthV4HelperListener) {
        AuthV4.playerDelete(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) = listener.onAuthV4Helper(result, null)
        })
    }

    fun showAchievements(listener: AuthV4HelperListener?) =
        playGames?.showAchievements { result -> listener?.onAuthV4Helper(result, player()) } ?: notSupported("showAchievements", listener)

    fun showLeaderboard(listener: AuthV4HelperListener) =
        playGames?.showLeaderboards { result -> listener.onAuthV4Helper(result, player()) } ?: notSupported("showLeaderboard", listener)

    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4HelperListener?) =
        playGames?.achievementsIncrement(incrementalAchievementId, value) { result -> listener?.onAuthV4Helper(result, player()) }
            ?: notSupported("achievementsIncrement", listener)

    fun achievementsUnlock(achievementId: String, listener: AuthV4HelperListener?) =
        playGames?.achievementsUnlock(achievementId) { result -> listener?.onAuthV4Helper(result, player()) }
            ?: notSupported("achievementsUnlock", listener)

    fun achievementsReveal(achievementId: String, listener: AuthV4HelperListener?) =
        playGames?.achievementsReveal(achievementId) { result -> listener?.onAuthV4Helper(result, player()) }
            ?: notSupported("achievementsReveal", listener)

    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4HelperListener?) =
        playGames?.leaderboardsSubmitScore(leaderboardId, score) { result -> listener?.onAuthV4Helper(result, player()) }
            ?: notSupported("leaderboardsSubmitScore", listener)
}

/**
 * With Google legacy support the game signs in with Google Sign-In.
 */
internal object AuthV4HelperLegacy : AuthV4Helper() {
    override val gameProviderType = AuthV4.ProviderType.GOOGLE
}

/**
 * Without it the game signs in with Google Play Games.
 */
internal object AuthV4HelperPlayGames : AuthV4Helper() {
    override val gameProviderType = AuthV4.ProviderType.GOOGLE_PLAY_GAMES
}
