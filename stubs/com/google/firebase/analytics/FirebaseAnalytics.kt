// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics and the
// Firebase.analytics extension), which no registry here serves. It sends nothing: what it is given
// is kept so that it can be read back. Events logged while collection is disabled are dropped.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.Firebase

class FirebaseAnalytics private constructor() {
    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    object Param {
        const val AD_PLATFORM = "ad_platform"
        const val AD_UNIT_NAME = "ad_unit_name"
        const val AD_FORMAT = "ad_format"
        const val VALUE = "value"
        const val CURRENCY = "currency"
    }

    var isAnalyticsCollectionEnabled = true
        private set
    var userId: String? = null
        private set
    val userProperties = LinkedHashMap<String, String?>()
    val consent = LinkedHashMap<ConsentType, ConsentStatus>()
    val loggedEvents = mutableListOf<Pair<String, Bundle?>>()

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        isAnalyticsCollectionEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        if (isAnalyticsCollectionEnabled) loggedEvents.add(name to params)
    }

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consent.putAll(consentSettings)
    }

    companion object {
        internal val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
