package com.veldevik.hive

import android.webkit.WebView
import com.galvivo.AuthV4
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HbrwHiveSetupTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun setupFallsBackToTheSignInPageAndAGuestChoiceSignsIn() {
        val main = Bridge.start()
        val hive = Bridge.hive
        hive.setAppId("com.veldevik.test")
        assertFalse(hive.checkSetupFinished())

        // Without Play Games the implicit sign-in fails, so the bridge opens the sign-in page.
        val answer = Bridge.answer { cb ->
            hive.setup(cb)
            val started = poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }
            val page = Robolectric.buildActivity(HiveUiActivity::class.java, started).setup().get()
            val webView = page.findViewById<WebView>(Resource.getViewId(page, "hive_authv4_webview"))
            // The player picks guest: the page navigates to the scheme the SignInCallback waits for.
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hive://signin?provider=GUEST"))
        }
        val (result, json) = answer ?: error("no answer within 15 s")
        assertEquals(json, "success", result)
        val player = AuthV4.getPlayerInfo()!!
        assertEquals(player.playerId.toString(), JSONObject(json).getJSONObject("info").get("playerId").toString())
        assertTrue(hive.checkSetupFinished())
        assertTrue(hive.HiveAuth.checkGuestAccount())
    }
}
