package com.veldevik.analytics

import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.event.StandardEventCategory
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.veldevik.Bridge
import com.veldevik.firebase.HbrwCrashlytics
import com.veldevik.firebase.HbrwFirebaseAnalytics
import com.veldevik.firebase.HbrwFirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import com.google.firebase.ktx.Firebase as FirebaseKtx

/** The bridge's Firebase and Airbridge helpers, as a game script calls them. */
@RunWith(RobolectricTestRunner::class)
class HbrwTrackersTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun firebaseAndAirbridgeHelpersHandOnWhatTheGameGives() {
        Bridge.start()
        HbrwFirebaseAnalytics.setUserId("p1")
        HbrwFirebaseAnalytics.setUserProperty("tier", "gold")
        HbrwFirebaseAnalytics.logEvent("stage_clear", """{"level":3,"name":"forest"}""")
        val analytics = Firebase.analytics
        assertEquals("p1", analytics.userId)
        assertEquals("gold", analytics.userProperties["tier"])
        val (name, params) = analytics.loggedEvents.last()
        assertEquals("stage_clear" to "3", name to params!!.getString("level"))

        // Remote Config is refused until initialized; test mode refetches every 10 s.
        assertEquals("fail" to "not initialized.", Bridge.await { HbrwFirebaseRemoteConfig.fetchAndActivate(it) })
        HbrwFirebaseRemoteConfig.initialize(true)
        assertEquals(10L, FirebaseKtx.remoteConfig.configSettings.minimumFetchIntervalInSeconds)
        // The backend's values are read only once fetched and activated; an unchanged fetch answers false.
        FirebaseKtx.remoteConfig.backendValues.putAll(mapOf("banner" to "spring", "limit" to "5", "rate" to "0.5", "sale" to "true"))
        assertEquals("", HbrwFirebaseRemoteConfig.getString("banner"))
        assertEquals("success" to "true", Bridge.await { HbrwFirebaseRemoteConfig.fetchAndActivate(it) })
        assertEquals(listOf("spring", 5L, 0.5, true), listOf(HbrwFirebaseRemoteConfig.getString("banner"),
            HbrwFirebaseRemoteConfig.getLong("limit"), HbrwFirebaseRemoteConfig.getDouble("rate"), HbrwFirebaseRemoteConfig.getBoolean("sale")))
        assertEquals("success" to "false", Bridge.await { HbrwFirebaseRemoteConfig.fetchAndActivate(it) })

        val crash = IllegalStateException("boom")
        HbrwCrashlytics.recordException(crash)
        assertTrue(FirebaseCrashlytics.getInstance().recordedExceptions.contains(crash))

        // Airbridge: no signature without both secret parts, and nothing tracked before startTracking.
        val airbridge = HbrwAirbridge()
        airbridge.init("game", "token", "secret-id", null, false)
        assertNull(Airbridge.config!!.sdkSignatureSecretId)
        airbridge.trackEventSignIn()
        assertTrue(Airbridge.trackedEvents.isEmpty())
        airbridge.startTracking()
        airbridge.trackEventOrderComplete("t1", "gem_100", 4.99, "USD")
        airbridge.trackEventSubscribe("t2", "vip", 9.99, "USD")
        airbridge.trackEventViewProduct()
        airbridge.trackEventViewHome()
        airbridge.trackEventSignUp()
        airbridge.trackEventSignIn()
        airbridge.trackEventSignOut()
        airbridge.trackEvent("stage.clear", "forest", null, 3)
        assertEquals(
            listOf(StandardEventCategory.ORDER_COMPLETED.category, "airbridge.subscribe") +
                listOf(StandardEventCategory.PRODUCT_LIST_VIEW, StandardEventCategory.HOME_VIEW, StandardEventCategory.SIGN_UP,
                    StandardEventCategory.SIGN_IN, StandardEventCategory.SIGN_OUT).map { it.category } + "stage.clear",
            Airbridge.trackedEvents.map { it.category })
        val order = Airbridge.trackedEvents.first().semanticAttributes!!
        val product = order.products!!.single()
        assertEquals(listOf("t1", 4.99, "gem_100", 1, 4.99), listOf(order.transactionId, order.totalValue, product.id, product.quantity, product.price))
        assertEquals(3, Airbridge.trackedEvents.last().value)

        airbridge.setUserId("p1")
        airbridge.setUserEmail("p1@example.com")
        airbridge.setUserAlias("server", "kr")
        airbridge.setUserAttribute("level", 12L)
        airbridge.setUserAttribute("vip", true)
        Airbridge.getCurrentUser().run {
            assertEquals(listOf("p1", "p1@example.com", "kr", 12L, true), listOf(id, email, alias["server"], attributes["level"], attributes["vip"]))
        }
        airbridge.expireUser()
        assertNull(Airbridge.getCurrentUser().id)

        airbridge.setDeviceAlias("a", "1")
        airbridge.setDeviceAlias("b", "2")
        airbridge.removeDeviceAlias("a")
        assertEquals(mapOf("b" to "2"), Airbridge.deviceAliases)
        airbridge.clearDeviceAlias()
        assertTrue(Airbridge.deviceAliases.isEmpty())
    }
}
