/*
 * Keys of the push state kept in Property: the agreement flags, each market's registration id, the
 * FCM sender id, the foreground settings, the registered local pushes and the last opened push.
 */
package com.galvivo.push

object PushKeys {
    val IS_AGREE_NOTICE = "push.is_agree_notice"
    val IS_AGREE_NIGHT = "push.is_agree_night"

    val REGID_FCM = "push.regid.fcm"
    val REGID_AMAZON = "push.regid.amazon"
    val REGID_FACEBOOK = "push.regid.facebook"
    val FCM_SENDER_ID = "push.fcm.sender_id"

    // Whether pushes are shown while the app is in the foreground (Push.PushSetting).
    val IS_REMOTE_PUSH_ENABLED_WHILE_RUNNING = "push.remote.enabled_while_running"
    val IS_LOCAL_PUSH_ENABLED_WHILE_RUNNING = "push.local.enabled_while_running"

    /** JSON array of the noticeIDs of the local pushes whose alarm is set. */
    val LOCAL_PUSH_IDS = "push.local.ids"

    /** JSON object of the extras of the push last opened from the notification bar. */
    val RECEIVED_PUSH = "push.received"
}
