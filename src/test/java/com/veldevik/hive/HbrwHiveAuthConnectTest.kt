package com.veldevik.hive

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType.GOOGLE
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModuleManager
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.waitFor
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.google.GoogleSignInStandIn
import stubs.server.AuthV4Routes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HbrwHiveAuthConnectTest {
    private lateinit var main: Activity
    private val auth get() = Bridge.hive.HiveAuth

    @After
    fun stop() {
        StubServer.stop()
        while (StubServer.maintenance.length() > 0) StubServer.maintenance.remove(0)
        AuthV4Routes.blacklist.clear()
    }

    private fun signIn(): Long = waitFor<AuthV4.PlayerInfo?> { done -> AuthV4.signIn(AuthV4.ProviderType.GUEST) { _, p -> done(p) } }!!.playerId

    private fun signOut() = waitFor<ResultAPI> { done ->
        AuthV4.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) = done(result)
        })
    }

    private fun connect(): Pair<ResultAPI, AuthV4.PlayerInfo?> = waitFor { done ->
        AuthV4.connect(GOOGLE, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) = done(result to conflictPlayer)
        })
    }

    /** Starts the program, sets AuthV4 up with the Google sign-in stand-in, signs a guest in. */
    private fun setUpAndSignIn(): Long {
        main = Bridge.start().also { it.hive.setAppId("com.veldevik.test") }
        HiveModuleManager.discover(GoogleSignInStandIn)
        waitFor<ResultAPI> { done ->
            AuthV4.setup(object : AuthV4.AuthV4SetupListener {
                override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) =
                    done(result)
            })
        }
        // The SDK's objects outlive a test method: a player kept from another one signs out first.
        signOut()
        return signIn()
    }

    /** The HiveUiActivity the SDK starts, built. */
    private fun startedPage(): HiveUiActivity = Robolectric.buildActivity(HiveUiActivity::class.java,
        poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }).setup().get()

    @Test
    fun connectDisconnectAndConflictsSettledOnThePageOrInCode() {
        val a = setUpAndSignIn()
        GoogleSignInStandIn.picked = GoogleSignInStandIn.Account("g-1")
        // checkProvider: the account signed in to the provider on this device.
        val (checked, device) = waitFor<Pair<ResultAPI, AuthV4.ProviderInfo?>> { done ->
            AuthV4.checkProvider(GOOGLE, object : AuthV4.AuthV4CheckProviderListener {
                override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?) = done(result to providerInfo)
            })
        }
        assertTrue(checked.toString(), checked.isSuccess)
        assertEquals("g-1", device!!.providerUserId)

        assertEquals("success", Bridge.await { auth.connect("GOOGLE", it) }.first)
        assertTrue(auth.checkProviderConnected("GOOGLE"))
        assertEquals(ResultAPI.Code.AuthV4ProviderAlreadyConnected, connect().first.code)
        assertEquals("success", Bridge.await { auth.disconnect("GOOGLE", it) }.first)
        assertFalse(auth.checkProviderConnected("GOOGLE"))
        assertEquals("success", Bridge.await { auth.connect("GOOGLE", it) }.first)

        // Another player: the account is A's, so the bridge shows the selection page; picking A signs A in.
        signOut()
        val b = signIn()
        val (result, json) = Bridge.answer { cb ->
            auth.connect("GOOGLE", cb)
            val page = startedPage()
            val webView = page.findViewById<WebView>(Resource.getViewId(page, "hive_authv4_webview"))
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "hive://selectconflict?player_id=$a"))
        } ?: error("no answer")
        assertEquals(json, "success", result)
        assertEquals(a, AuthV4.getPlayerInfo()!!.playerId)

        // B again: resolveConflict keeps B and drops the conflict; selecting B after a new conflict moves the account to B.
        signOut()
        assertEquals(b, signIn())
        val (conflict, other) = connect()
        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, conflict.code)
        assertEquals(a, other!!.playerId)
        assertTrue(waitFor<ResultAPI> { done ->
            AuthV4.resolveConflict(object : AuthV4.AuthV4ResolveConflictListener {
                override fun onAuthV4ResolveConflict(result: ResultAPI) = done(result)
            })
        }.isSuccess)
        assertEquals(b, AuthV4.getPlayerInfo()!!.playerId)
        assertEquals(ResultAPI.Code.AuthV4InvalidConflictInfo, waitFor<ResultAPI> { done -> AuthV4.selectConflict(b) { r, _ -> done(r) } }.code)

        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, connect().first.code)
        val (selected, player) = waitFor<Pair<ResultAPI, AuthV4.PlayerInfo?>> { done -> AuthV4.selectConflict(b) { r, p -> done(r to p) } }
        assertTrue(selected.toString(), selected.isSuccess)
        assertEquals(b, player!!.playerId)
        assertEquals("g-1", player.providerInfoData[GOOGLE]!!.providerUserId)
    }

    /** The bridge's answer to a check, and (with the UI) the notice's dialog, closed by its button. */
    private fun check(ui: Boolean, notice: Boolean, call: (Boolean, com.veldevik.SdkBinderCallback) -> Unit): Pair<String, JSONObject> {
        val (result, json) = Bridge.answer { cb ->
            call(ui, cb)
            if (ui && notice) {
                startedPage()
                ShadowLooper.idleMainLooper()
                val dialog = ShadowDialog.getLatestDialog()
                val message = dialog.findViewById<TextView>(Resource.getViewId(dialog.context, "hive_default_popup_dialog_message"))
                assertEquals("Back soon", message.text.toString())
                dialog.findViewById<View>(Resource.getViewId(dialog.context, "hive_default_popup_dialog_close")).performClick()
            }
        } ?: error("no answer")
        return result to JSONObject(json)
    }

    @Test
    fun maintenanceAndBlacklistNoticesComeBackAndShowInTheDialog() {
        val player = setUpAndSignIn()
        val notice = JSONObject().put("type", 1).put("title", "Notice").put("message", "Back soon").put("button", "OK").put("action", 3)
        for (ui in listOf(false, true)) {
            val (m, none) = check(ui, false, auth::checkMaintenance)
            assertEquals(none.toString(), "success", m)
            val (b, clean) = check(ui, false, auth::checkBlacklist)
            assertEquals(clean.toString(), "success", b)
        }

        StubServer.maintenance.put(notice)
        AuthV4Routes.blacklist[player.toString()] = notice
        val (m, maintenance) = check(false, true, auth::checkMaintenance)
        assertEquals("success", m)
        assertEquals("Back soon", maintenance.getJSONArray("info").getJSONObject(0).getString("message"))
        val (b, blacklist) = check(false, true, auth::checkBlacklist)
        assertEquals("success", b)
        assertEquals("Notice", blacklist.getJSONArray("info").getJSONObject(0).getString("title"))

        assertEquals("success", check(true, true, auth::checkMaintenance).first)
        assertEquals("success", check(true, true, auth::checkBlacklist).first)
    }
}
