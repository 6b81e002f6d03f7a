package callback

/**
 * Reports a membership sign-in from a module: the member id, its token or session, and a third
 * value (a further session, or the error message); null values when not available.
 */
typealias ResultCallback = (id: String?, token: String?, extra: String?) -> Unit
