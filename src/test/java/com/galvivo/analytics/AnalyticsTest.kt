package com.galvivo.analytics

import android.app.AlertDialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ScrollView
import com.adjust.sdk.Adjust
import com.galvivo.Analytics
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import com.google.firebase.analytics.FirebaseAnalytics
import com.veldevik.Bridge
import com.veldevik.Bridge.signInGuest
import java.io.File
import java.util.Calendar
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.AnalyticsRoutes
import stubs.server.StubServer

internal fun waitFor(millis: Long = 15_000, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
    return done()
}

internal fun signIn() {
    // Android reports the device's network as having internet access; the sender waits for it.
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    Bridge.start().hive.setAppId("com.veldevik.test")
    signInGuest()
}

/** Each class runs in its own JVM, as the SDK's objects keep their state (setup, sign-in) for the process. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun logsAreSentInBatchesAndKeptOnDiskWhileTheStandInIsDown() {
        signIn()
        val mine = { AnalyticsRoutes.logsOf("game_test") }
        repeat(7) { Bridge.hive.sendAnalyticsLog(mapOf("category" to "game_test", "seq" to it)) }
        assertTrue(waitFor { mine().size == 7 })
        assertEquals((0 until 7).toList(), mine().map { it.getInt("seq") })
        val first = mine().first()
        assertEquals("com.veldevik.test", first.getJSONObject("header").getString("appId"))
        assertEquals(AuthV4.getPlayerInfo()!!.playerId.toString(), first.getString("vid"))
        // Each request carries one batch (one header object), never more than the send limit.
        val batches = AnalyticsRoutes.logs.groupBy { System.identityHashCode(it.getJSONObject("header")) }
        assertTrue(batches.size > 1 && batches.values.all { it.size <= AnalyticsImpl.analyticsSendLimit })

        StubServer.stop()
        repeat(3) { Analytics.sendAnalyticsLog(JSONObject().put("category", "game_test").put("seq", 7 + it)) }
        Thread.sleep(2_500) // several failed sends
        assertEquals(7, mine().size)
        assertTrue(Analytics.getRemainAnalyticsLogCount() >= 3)

        // Pausing writes the queue to disk (not as plain text) and empties memory; resuming reads it back.
        val dir = File(HiveCoreInitializer.getInitContext().filesDir, "/hive_analytics/")
        assertTrue(waitFor(5_000) {
            Bridge.hive.onPause()
            val saved = Analytics.getRemainAnalyticsLogCount() == 0 && !dir.list().isNullOrEmpty()
            if (!saved) Bridge.hive.onResume()
            saved
        })
        assertFalse(dir.listFiles()!!.any { it.readText().contains("game_test") })
        Bridge.hive.onResume()
        assertTrue(dir.list()!!.isEmpty() && Analytics.getRemainAnalyticsLogCount() >= 3)

        ConfigurationImpl.serverUrl = StubServer.start()
        assertTrue(waitFor { mine().size == 10 })
        assertEquals((0 until 10).toList(), mine().map { it.getInt("seq") }.sorted())
    }
}

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackersTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun eventsReachEnabledTrackersAndConsentIsKeptAndApplied() {
        signIn()
        val firebase = FirebaseAnalytics.getInstance(HiveCoreInitializer.getInitContext())
        assertEquals("adjust-app-token", Adjust.config!!.appToken)
        assertTrue(Adjust.trackedEvents.any { it.eventToken == "adj_open" }) // sent at setup
        fun adjust(token: String) = Adjust.trackedEvents.count { it.eventToken == token }
        fun fire(name: String) = firebase.loggedEvents.count { it.first == name }

        Bridge.hive.sendTutorialComplete()
        assertEquals(1, adjust("adj_tutorial"))
        assertEquals(1, fire("tutorial_complete"))

        Bridge.hive.setEnableTrackerWithName("adjust", false)
        Bridge.hive.sendTutorialComplete()
        Bridge.hive.sendEvent("LevelUp")
        Analytics.sendAdRevenueEvent(Analytics.AnalyticsAdRevenue(0.5, "ADX", "unit1", "banner", "main", "USD"))
        assertEquals(1, adjust("adj_tutorial"))
        assertTrue(Adjust.trackedAdRevenues.isEmpty())
        assertEquals(2, fire("tutorial_complete"))
        assertEquals(1, fire("level_up"))
        assertEquals(1, fire("ad_impression"))

        Analytics.setEnableTracker(Analytics.TrackingType.ADJUST, true)
        Analytics.sendAdRevenueEvent(Analytics.AnalyticsAdRevenue(0.5, "ADX", "unit1", "banner", "main", "USD"))
        assertEquals("adx_sdk", Adjust.trackedAdRevenues.single().source)

        val consent = mapOf(Analytics.CONSENT_TYPE_AD_STORAGE to "granted", Analytics.CONSENT_TYPE_ANALYTICS_STORAGE to "denied")
        Analytics.setConsent("Firebase", consent)
        assertEquals(consent, Analytics.getConsent("Firebase"))
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, firebase.consent[FirebaseAnalytics.ConsentType.AD_STORAGE])
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, firebase.consent[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE])
        Analytics.setConsent("Adjust", mapOf(Analytics.CONSENT_TYPE_AD_USER_DATA to "denied"))
        assertEquals(false, Adjust.thirdPartySharings.last().isEnabled)

        // The consent dialog: the player's choices, stamped by the form's retention period, reach the trackers and are kept.
        val form = Analytics.ConsentMode.ConsentForm("google").apply { retentionPeriod = 6; dataUsageTitle = "Ads"; personalizationTitle = "Personal ads" }
        val mode = Analytics.ConsentMode.Builder().apply { setTitle("Privacy"); addConsentForm(form) }.build()
        var shown: Pair<ResultAPI, List<Analytics.ConsentMode.ConsentStatus>>? = null
        Analytics.showConsentModeIfRequire(true, mode) { result, list -> shown = result to list }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Privacy", shadowOf(dialog).title)
        val content = (shadowOf(dialog).view as ScrollView).getChildAt(0) as ViewGroup
        val choices = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<CheckBox>()
        assertEquals(listOf("Ads", "Personal ads"), choices.map { it.text.toString() })
        choices[0].performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { shown != null })
        val status = shown!!.second.single()
        assertTrue(shown!!.first.isSuccess && status.isGrantedDataUsage && !status.isGrantedPersonalization)
        assertEquals(Calendar.getInstance().apply { timeInMillis = status.consentDate; add(Calendar.MONTH, 6) }.timeInMillis, status.expiredDate)
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, firebase.consent[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE])
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, firebase.consent[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION])
        // Kept and not expired: answered at once with the kept status, no dialog.
        shown = null
        Analytics.showConsentModeIfRequire(true, mode) { result, list -> shown = result to list }
        assertEquals(status.expiredDate, shown!!.second.single().expiredDate)
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }
}
