package com.galvivo.analytics

import android.app.AlertDialog
import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.veldevik.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.AnalyticsRoutes
import stubs.server.StubServer

// signIn() and waitFor() are AnalyticsTest.kt's.

@RunWith(RobolectricTestRunner::class)
class AnalyticsCCUTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun signedInPlayersAreReportedAsConcurrentUsers() {
        signIn()
        val pings = { AnalyticsRoutes.logsOf("hive_ccu") }
        assertTrue(waitFor { pings().isNotEmpty() }) // the first report goes out at once
        val first = pings().first()
        assertEquals(AuthV4.getPlayerInfo()!!.playerId.toString(), first.getString("vid"))
        assertEquals("com.veldevik.test", first.getJSONObject("header").getString("appId"))

        // Signing out stops the reports; the next player's sign-in starts them again, counted from zero.
        var out: ResultAPI? = null
        AuthV4.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) { out = result }
        })
        assertTrue(waitFor { out != null } && out!!.isSuccess)
        val before = pings().size
        var signIn: ResultAPI? = null
        AuthV4.signIn(AuthV4.ProviderType.GUEST) { result, _ -> signIn = result }
        assertTrue(waitFor { signIn != null } && signIn!!.isSuccess)
        assertTrue(waitFor { pings().size > before })
        val next = pings().last()
        assertEquals(AuthV4.getPlayerInfo()!!.playerId.toString(), next.getString("vid"))
        assertNotEquals(first.getString("vid"), next.getString("vid"))
        assertEquals(0, next.getLong("activeTime"))
    }
}

@RunWith(RobolectricTestRunner::class)
class RemoteLoggerTest {
    @After
    fun stop() = StubServer.stop()

    /** Opens a remote-logging link as the app's new intent, logs [pending] while its prompt shows, then answers it. */
    private fun openLink(token: String, pending: String, accept: Boolean) {
        Bridge.hive.onNewIntent(Intent().putExtra("action", "game://hive/debug/remoteloging?token=$token"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        Logger.i(message = pending)
        dialog.getButton(if (accept) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aVerifiedRemoteLoggingLinkSendsTheLogsWhileItsSessionLasts() {
        signIn()
        val sent = { AnalyticsRoutes.logsOf("hive_client_remote_logging_log").map { it.getString("baseData") } }
        // A token the server does not know, or a refused prompt, sends nothing.
        openLink("unknown", "marker-unknown", accept = true)
        assertTrue(waitFor { !RemoteLoggerV2.isActivate() }) // the server's "N" answer has landed
        Logger.i(message = "marker-unverified")
        AnalyticsRoutes.remoteLoggingTokens["token-1"] = 5
        openLink("token-1", "marker-refused", accept = false)
        Thread.sleep(1_500)
        assertTrue(sent().isEmpty())

        // Accepted and verified: what was logged while the prompt showed, and what is logged after, is sent.
        openLink("token-1", "marker-pending", accept = true)
        assertTrue(waitFor { sent().contains("marker-pending") })
        Logger.i(message = "marker-verified")
        assertTrue(waitFor { sent().contains("marker-verified") })
        assertEquals(listOf("marker-pending", "marker-verified"), sent().filter { it.startsWith("marker") })
        val game = AnalyticsRoutes.logsOf("hive_client_remote_logging_log").first { it.getString("baseData") == "marker-verified" }
        assertEquals(0, game.getInt("isSDKLog"))
    }
}
