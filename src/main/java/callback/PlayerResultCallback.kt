package callback

/**
 * Reports a player credential from a module: the value (such as a server auth code or a token)
 * on success, or null together with the reason for the failure.
 */
typealias PlayerResultCallback = (value: String?, failReason: String?) -> Unit
