package callback

/**
 * Called when the game may start (or go on), for example after the repayment screen has closed.
 */
typealias StartGameCallback = () -> Unit
