package com.galvivo.analytics

import android.content.Context
import android.content.Intent
import com.galvivo.core.HiveCoreInitializer

/**
 * Keeps the install referrer and hands it to the analytics providers the way the store's
 * INSTALL_REFERRER broadcast does. It is kept across launches, so the download and referrer calls
 * of the sign-in can send it later.
 */
internal object AnalyticsReferrerSender {
    private const val PREFERENCE_NAME = "hiveAnalyticsReferrer"
    private const val KEY_REFERRER = "referrer"
    private const val KEY_SENT = "sentToThirdParty"
    private const val ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER"

    private val preferences
        get() = HiveCoreInitializer.initContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * The install referrer, null until one is known. Setting a new one lets sendToThirdParty hand
     * it on again.
     */
    var referrer: String?
        get() = runCatching { preferences.getString(KEY_REFERRER, null) }.getOrNull()
        set(value) {
            if (value == referrer) return
            preferences.edit().putString(KEY_REFERRER, value).putBoolean(KEY_SENT, false).apply()
        }

    /**
     * Hands the referrer to the providers once; nothing happens while none is known.
     */
    fun sendToThirdParty(context: Context) {
        val referrer = referrer ?: return
        if (preferences.getBoolean(KEY_SENT, false)) return
        val intent = Intent(ACTION_INSTALL_REFERRER).setPackage(context.packageName).putExtra(KEY_REFERRER, referrer)
        AnalyticsImpl.onReferrerReceive(context, intent)
        preferences.edit().putBoolean(KEY_SENT, true).apply()
    }
}
