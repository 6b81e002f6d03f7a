package callback

import com.galvivo.ResultAPI

/**
 * Reports the outcome of a module action (an achievement or leaderboard call, a device
 * management or real-name verification screen).
 */
typealias ActionCallback = (result: ResultAPI) -> Unit
