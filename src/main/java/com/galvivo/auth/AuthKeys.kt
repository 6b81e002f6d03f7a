/*
 * Keys of the stored sign-in state of the older Auth API (values kept in Property), and the
 * values the agreement log and privacy states take.
 */
package com.galvivo.auth

object AuthKeys {
    val DID = "auth.did"

    // Guest session: kept until logout or an invalid-session answer clears it.
    val GUEST_VID = "auth.guest.vid"
    val GUEST_VID_TYPE = "auth.guest.vid_type"
    val GUEST_SESSION_KEY = "auth.guest.session_key"

    // Account session: wins over the guest session whenever it is set.
    val ACCOUNT_VID = "auth.account.vid"
    val ACCOUNT_VID_TYPE = "auth.account.vid_type"
    val ACCOUNT_SESSION_KEY = "auth.account.session_key"

    val IS_AUTHORIZED = "auth.is_authorized"
    val IS_CHECKED_PERMISSION = "auth.is_checked_permission"
    /** JSON array text of the session records not yet sent. */
    val SESSION_DATA = "auth.session_data"

    val AGREEMENT_SCHEME_DATA = "auth.agreement_scheme_data"
    val AGREEMENT_EX_SCHEME_DATA = "auth.agreement_ex_scheme_data"
    val AGREEMENT_EX_STATE = "auth.agreement_ex_state"
    val AGREEMENT_REVIEW_URL = "auth.agreement_review_url"

    val AGREEMENT_PRIVACY_STATE = "auth.agreement_privacy_state"
    val AGREEMENT_PRIVACY_VALUE_COMPLETED = "completed"

    val AGREEMENT_LOG_PROPERTY = "auth.agreement_log"
    val AGREEMENT_LOG_VALUE_COMPLETED = "completed"
    val AGREEMENT_LOG_VALUE_HOLD = "hold"
}
