package com.galvivo.push

import android.content.Context
import org.json.JSONArray

/**
 * The messages shown together under one noticeID (pushes whose buckettype is not 0), kept until
 * the player opens a push.
 */
internal object MsgsOfNoticeID {
    private const val PREFERENCES = "hive_push_msgs_of_notice_id"

    /**
     * Adds msg to the noticeID's messages and returns the latest of them, at most bucketSize.
     */
    fun addMsg(context: Context, noticeID: Int, msg: String, bucketSize: Int): List<String> {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val kept = runCatching { JSONArray(preferences.getString(noticeID.toString(), "[]")) }.getOrDefault(JSONArray())
        val msgs = ((0 until kept.length()).map { kept.optString(it) } + msg).takeLast(bucketSize.coerceAtLeast(1))
        preferences.edit().putString(noticeID.toString(), JSONArray(msgs).toString()).apply()
        return msgs
    }

    fun clearAllMsgs(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
