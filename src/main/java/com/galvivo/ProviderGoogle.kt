/*
 * Forwards Google Play Games requests to a ProviderGooglePlayGames module that is looked up once
 * through HiveModuleManager: player id lookup, score submission, leaderboard and achievement
 * display, and achievement increment, reveal and unlock. The player id lookup first asks
 * AuthV4ProviderGooglePlayGames for the id, then asks the module for an auth code. Each other
 * method logs on entry and after dispatch. When a listener is given, it is wrapped around the
 * module's callback; with no listener, the module's callback-free overload is called instead. If
 * the module is absent, calls with a listener receive a failure ResultAPI carrying a
 * method-specific code, while calls without one do nothing beyond logging.
 */
package com.galvivo

import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

/**
 * ProviderGoogle에 대한 역할을 가진다.
 */
object ProviderGoogle {

    @JvmStatic
    val TAG: String = ProviderGoogle::class.java.simpleName

    interface GooglePlayerIdListener {
        fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String)
    }

    interface GoogleLeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }

    interface GoogleAchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    /**
     * Resolved on first access and then cached for the object's lifetime, including a null result.
     * If the module is unregistered or is not a ProviderGooglePlayGames, every later call sees
     * null, because lazy never re-runs the lookup.
     */
    private val googlePlayGames by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }

    /**
     * Google Play 게임 서비스에 연결된 플레이어의 GoogleId 및 authCode를 가져온다.
     */
    @JvmStatic
    fun getGooglePlayerId(
        listener: GooglePlayerIdListener?,
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // The player id comes from AuthV4ProviderGooglePlayGames, and the first and third
        // arguments of its callback are ignored. The auth code then comes from the module's
        // isAuthenticated, so the listener fires inside nested callbacks, possibly after
        // apiReturnLog below has already run.
        AuthV4ProviderGooglePlayGames.getPlayerId { _, playerId, _ ->
            googlePlayGames?.isAuthenticated { code, message ->
                if (!playerId.isNullOrBlank() && code != null) {
                    // The code received from isAuthenticated is handed to the listener unchanged
                    // as authCode.
                    listener?.onPlayerIdResult(ResultAPI(), playerId, code)
                } else {
                    listener?.onPlayerIdResult(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4GoogleNotSupported,
                            message,
                        ), "", ""
                    )
                }
            } ?: run {
                // Reached when the safe call yields null, which includes a missing module. Unlike
                // the failure above, this ResultAPI carries no message.
                LoggerImpl.i(TAG, "AuthV4 provider is not initialize.")
                listener?.onPlayerIdResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleNotSupported,
                    ), "", ""
                )
            }
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * leaderboardId는 개발자가 등록한 리더보드의 ID이며, score는 등록할 점수이다.
     * listener에서 리더보드에 대한 결과를 응답 받는다.
     *
     * @param leaderboardId : Google 콘솔에 등록된 LeaderboardsId
     * @param score : 저장할 플레이어 점수
     */
    @JvmStatic
    @JvmOverloads
    fun leaderboardsSubmitScore(
        leaderboardId: String,
        score: Long,
        listener: GoogleLeaderboardsListener? = null,
    ) {
        LoggerImpl.apiCalledLog(TAG, "leaderboardId = $leaderboardId, score = $score")
        // The outer fallback runs only when listener is null. The let block never yields null,
        // because its own fallback ends in a Unit-returning listener call. Java callers using the
        // @JvmOverloads form without a listener also end up in the outer fallback.
        listener?.let { eventListener ->
            googlePlayGames?.leaderboardsSubmitScore(
                leaderboardId = leaderboardId,
                score = score,
                onLeaderboardsResultListener = { resultAPI ->
                    eventListener.onLeaderboardsResult(resultAPI)
                }
            ) ?: kotlin.run {
                // Runs when the module call yields null, which includes a missing module. It
                // answers the listener with a submit-specific failure code so the caller is never
                // left waiting.
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                eventListener.onLeaderboardsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore,
                    )
                )
            }
        } ?: kotlin.run {
            // Without a listener, the callback-free overload is used. If the module is missing,
            // the score is dropped, and only the entry and return log lines record the call.
            googlePlayGames?.leaderboardsSubmitScore(leaderboardId, score)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Google Play 리더보드 페이지를 표시한다.
     */
    @JvmStatic
    fun showLeaderboards(listener: GoogleLeaderboardsListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // Follows the same dispatch as leaderboardsSubmitScore. A listener receives a
        // show-leaderboards failure when the module is missing; with no listener, a missing module
        // makes the call a silent no-op.
        listener?.let { eventListener ->
            googlePlayGames?.showLeaderboards { resultAPI ->
                eventListener.onLeaderboardsResult(resultAPI)
            } ?: kotlin.run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                eventListener.onLeaderboardsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards,
                    )
                )
            }
        } ?: kotlin.run {
            googlePlayGames?.showLeaderboards()
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Google Play 업적 페이지를 표시한다.
     */
    @JvmStatic
    fun showAchievements(listener: GoogleAchievementsListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // Achievement display follows the same two-level fallback. Results go to
        // onAchievementsResult, and a missing module yields the show-achievements failure code.
        listener?.let { eventListener ->
            googlePlayGames?.showAchievements { resultAPI ->
                eventListener.onAchievementsResult(resultAPI)
            } ?: kotlin.run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                eventListener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements,
                    )
                )
            }
        } ?: kotlin.run {
            googlePlayGames?.showAchievements()
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * incrementalAchievementId는 개발자가 등록한 증분 업적의 ID이며,
     * value는 증가시킬 값이다.
     * listener에서 Achievements Increment에 대한 결과를 응답 받는다.
     */
    @JvmStatic
    @JvmOverloads
    fun achievementsIncrement(
        incrementalAchievementId: String,
        value: Int,
        listener: GoogleAchievementsListener? = null,
    ) {
        LoggerImpl.apiCalledLog(
            TAG,
            "incrementalAchievementId = $incrementalAchievementId, value = $value"
        )
        // value is passed through unchecked, so zero or negative amounts reach the module as
        // given. A missing module yields the increment-specific failure code.
        listener?.let { eventListener ->
            googlePlayGames?.achievementsIncrement(
                incrementalAchievementId = incrementalAchievementId,
                value = value,
                onAchievementsResultListener = { resultAPI ->
                    eventListener.onAchievementsResult(resultAPI)
                }
            ) ?: kotlin.run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                eventListener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement,
                    )
                )
            }
        } ?: kotlin.run {
            // The @JvmOverloads two-argument form from Java lands here with no listener, so the
            // caller gets no result or failure report.
            googlePlayGames?.achievementsIncrement(incrementalAchievementId, value)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * achievementId는 개발자가 등록한 업적의 ID이다.
     * listener에서 Achievements Reveal에 대한 결과를 응답 받는다.
     */
    @JvmStatic
    @JvmOverloads
    fun achievementsReveal(
        achievementId: String,
        listener: GoogleAchievementsListener? = null,
    ) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        // Reveal uses the same dispatch. Only the failure code differs, letting a listener tell
        // which achievement call failed when the module is missing.
        listener?.let { eventListener ->
            googlePlayGames?.achievementsReveal(
                achievementId = achievementId,
                onAchievementsResultListener = { resultAPI ->
                    eventListener.onAchievementsResult(resultAPI)
                }
            ) ?: kotlin.run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                eventListener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal,
                    )
                )
            }
        } ?: kotlin.run {
            googlePlayGames?.achievementsReveal(achievementId)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * achievementId는 개발자가 등록한 업적의 ID이다.
     * listener에서 Achievements Unlock에 대한 결과를 응답 받는다.
     */
    @JvmStatic
    @JvmOverloads
    fun achievementsUnlock(
        achievementId: String,
        listener: GoogleAchievementsListener? = null
    ) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        // Unlock mirrors reveal, with its own failure code. With no listener and no module,
        // nothing happens beyond the entry and return logs.
        listener?.let { eventListener ->
            googlePlayGames?.achievementsUnlock(
                achievementId = achievementId,
                onAchievementsResultListener = { resultAPI ->
                    eventListener.onAchievementsResult(resultAPI)
                }
            ) ?: kotlin.run {
                LoggerImpl.i(TAG, "Game provider is not initialize.")
                eventListener.onAchievementsResult(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock,
                    )
                )
            }
        } ?: kotlin.run {
            googlePlayGames?.achievementsUnlock(achievementId)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
