/*
 * Holds string constants with no logic: keys for stored social sign-in state, and the path and
 * type strings used in Peppermint and social requests.
 */
package com.galvivo.social

object SocialKeys {
    /**
     * These are plain val rather than const, so each is read through a getter and can't be used in
     * annotations or when-branch constants.
     */
    val UID = "social.uid"
    val UID_SESSION_TOKEN = "social.session_token"
    val ENABLE_PGS = "social.pgs.enable"
    /**
     * The stored retry count pairs with the max-retry key on the next line.
     */
    val RETRY_PGS = "social.pgs.retry_count"
    val MAX_RETRY_PGS =  "social.pgs.max_retry"
    val PEPPERMINT = "peppermint"
    val PEPPERMINT_GUEST = "peppermint_guest"
    val DID = "did" // device id
    val PEPPERMINT_GUEST_UID = "guest_uid"

    /**
     * Unlike the keys above, these two lack the social. prefix.
     */
    val PGS_PLAYERID = "pgs.playerid"
    val PGS_ACCESS_TOKEN = "pgs.access.token"

    /**
     * The nested class exists only to hold the companion's const values, which are reached as
     * SocialKeys.PeppermintRequestUrlPath.NAME.
     */
    class PeppermintRequestUrlPath {
        companion object {
            const val PEPPERMINT_AUTH_PATH = "auth" // 페퍼민트 인증 진행하는 URL Path
            /**
             * The path is built from the auth path, so it resolves to "auth/logout_proc", and
             * changing PEPPERMINT_AUTH_PATH also moves logout.
             */
            const val PEPPERMINT_LOGOUT_PATH = "$PEPPERMINT_AUTH_PATH/logout_proc" // 페퍼민트 로그아웃을 요청하는 URL Path
            const val PEPPERMINT_AUTH_BY_PGS_PATH = "pgs/signup" // 페퍼민트 인증 진행하는 URL Path
            const val PEPPERMINT_GUEST_ACQUIRE_UID_PATH = "guest" // 페퍼민트 Guest 계정 UID 획득하는 URL Path
            const val PEPPERMINT_GUEST_BIND_PATH = "guest/bind" // Guest UID 연동하여 계정 갱신

            /**
             * Unlike the paths above, these two values are single underscore-joined words with no
             * segments.
             */
            const val PEPPERMINT_ASYNC_API_PGS_SET_AUTO_LOGIN = "aca_login_play_games_service"
            const val PEPPERMINT_ASYNC_API_PGS_UPDATE_PLAYERID = "aca_login_play_games_service_set"
        }
    }

    /**
     * Every value here starts with "social/" followed by one segment, e.g. "social/connect".
     */
    class PeppermintSocialRequestType {
        companion object {
            const val SOCIAL_REQUEST_CONNECT = "social/connect"
            const val SOCIAL_REQUEST_LOGOUT = "social/logout"
            const val SOCIAL_REQUEST_USER_PROFILE_IMAGE = "social/user_profile_image"
            const val SOCIAL_REQUEST_APP_EXIT = "social/appexit"
            const val SOCIAL_REQUEST_USER_TOKEN = "social/request_user_token"

            const val SOCIAL_REQUEST_SEND_APP_INVITATION = "social/send_app_invitation"
            const val SOCIAL_REQUEST_SEND_APP_MESSAGE = "social/send_app_message"
            const val SOCIAL_REQUEST_USER_PROFILE = "social/request_user_profile"
            const val SOCIAL_REQUEST_FRIENDS = "social/request_friends"
            const val SOCIAL_REQUEST_RECEIVED_INVITE = "social/received_invite"
            const val SOCIAL_REQUEST_INVITATION_LIST = "social/request_invitation_list"
            const val SOCIAL_REQUEST_SHARE_APP_ACTIVITY = "social/share_app_activity"

            const val SOCIAL_REQUEST_IS_AUTHORIZED = "social/is_authorized"
            const val SOCIAL_REQUEST_QUERY = "social/query"
            const val SOCIAL_REQUEST_CHECK_REALNAME = "social/checkRealName"
            const val SOCIAL_REQUEST_INVITE_DIALOG = "social/invite_dialog"
            const val SOCIAL_REQUEST_BUSINESS_MODEL = "social/business_model"
            const val SOCIAL_REQUEST_UNKNOWN = "social/unknown"
        }
    }
}
