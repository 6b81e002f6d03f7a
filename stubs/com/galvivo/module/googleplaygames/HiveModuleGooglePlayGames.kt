/*
 * Stand-in for the Google Play Games module, which wraps the Play Games Services SDK (no registry
 * here serves it). It keeps what Play Games keeps on a device: the signed-in Play Games player
 * (none unless a test signs one in), the player's achievements and best leaderboard scores. As the
 * Play Games clients do, every call made with no player signed in is refused with
 * AuthV4GoogleNeedSignIn, and sign-in without a Play Games app on the device fails. The one-time
 * server auth codes it hands the signed-in player are ones the server stand-in exchanges for that
 * player, as Google's servers would for the platform server.
 */
package com.galvivo.module.googleplaygames

import android.content.Context
import callback.ActionCallback
import callback.PlayerResultCallback
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import stubs.server.AuthV4Routes

class HiveModuleGooglePlayGames(val context: Context) : ProviderGooglePlayGames {
    class Achievement {
        var revealed = false
        var unlocked = false
        var steps = 0
    }

    /** The Play Games player signed in on this device. */
    var player: String? = null

    val achievements = ConcurrentHashMap<String, Achievement>()
    val bestScores = ConcurrentHashMap<String, Long>()

    override val playGamesServerClientId: String
        get() = Configuration.googlePlayGamesServerClientId
    override val isGpgPcEnvironment = false
    /** The configuration's <googleplaygames redirecturi="..."/>. */
    override val playGamesRedirectUri: String
        get() = ConfigurationImpl.getProviderFromHiveConfig("googleplaygames").optString("@redirecturi")

    override fun getVersionInfo(): Map<String, String> = emptyMap()

    override fun lastAuthenticated(): Boolean = player != null

    // A signed-in player gets a new one-time server auth code on each call.
    override fun isAuthenticated(listener: PlayerResultCallback) =
        player?.let { listener(authCode(it), null) } ?: listener(null, "Play Games player is not signed in.")

    override fun signIn(listener: PlayerResultCallback) =
        player?.let { listener(authCode(it), null) } ?: listener(null, "Play Games is not available on this device.")

    private fun authCode(player: String) = UUID.randomUUID().toString().also { AuthV4Routes.idpCodes[it] = player }

    /** Runs [action] for the signed-in player; with none, answers that sign-in is needed. */
    private fun signedIn(listener: ActionCallback?, action: () -> ResultAPI) {
        val result = if (player == null) ResultAPI(-9, ResultAPI.Code.AuthV4GoogleNeedSignIn, "Play Games player is not signed in.")
            else action()
        listener?.invoke(result)
    }

    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, onAchievementsResultListener: ActionCallback?) =
        signedIn(onAchievementsResultListener) {
            // Play Games takes only a positive number of steps.
            if (value <= 0) ResultAPI(-1, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement, "steps must be positive: $value")
            else ResultAPI().also { achievements.getOrPut(incrementalAchievementId) { Achievement() }.steps += value }
        }

    override fun achievementsReveal(achievementId: String, onAchievementsResultListener: ActionCallback?) =
        signedIn(onAchievementsResultListener) { ResultAPI().also { achievements.getOrPut(achievementId) { Achievement() }.revealed = true } }

    override fun achievementsUnlock(achievementId: String, onAchievementsResultListener: ActionCallback?) =
        signedIn(onAchievementsResultListener) {
            ResultAPI().also { achievements.getOrPut(achievementId) { Achievement() }.apply { revealed = true; unlocked = true } }
        }

    override fun showAchievements(listener: ActionCallback?) = signedIn(listener) { ResultAPI() }

    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, onLeaderboardsResultListener: ActionCallback?) =
        signedIn(onLeaderboardsResultListener) { ResultAPI().also { bestScores.merge(leaderboardId, score, ::maxOf) } }

    override fun showLeaderboards(listener: ActionCallback?) = signedIn(listener) { ResultAPI() }
}
