package callback

/**
 * Reports the result code of a module call that answers with a number only.
 */
typealias ResultListener = (resultCode: Int) -> Unit
