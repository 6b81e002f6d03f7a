/*
 * Declares the module contract for Google Play Games. Sign-in and authentication checks report
 * through PlayerResultCallback. Achievement, leaderboard and display calls take an optional
 * ActionCallback that defaults to null, so a caller may skip the result. Implementations also
 * expose a server client ID, a redirect URI and the isGpgPcEnvironment flag.
 */
package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.ActionCallback
import callback.PlayerResultCallback

interface ProviderGooglePlayGames : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.authV4_Provider_Google_PlayGames
    val playGamesServerClientId: String
    val isGpgPcEnvironment: Boolean
    val playGamesRedirectUri: String
    /**
     * Returns directly, while isAuthenticated answers later through its callback.
     */
    fun lastAuthenticated(): Boolean
    fun isAuthenticated(listener: PlayerResultCallback)
    fun signIn(listener: PlayerResultCallback)
    fun achievementsIncrement(
        incrementalAchievementId: String,
        value: Int,
        onAchievementsResultListener: ActionCallback? = null,
    )

    fun achievementsReveal(
        achievementId: String,
        onAchievementsResultListener: ActionCallback? = null,
    )

    fun achievementsUnlock(
        achievementId: String,
        onAchievementsResultListener: ActionCallback? = null,
    )

    fun showAchievements(listener: ActionCallback? = null)
    fun leaderboardsSubmitScore(
        leaderboardId: String,
        score: Long,
        onLeaderboardsResultListener: ActionCallback? = null,
    )

    fun showLeaderboards(listener: ActionCallback? = null)
}
