package com.veldevik.hive

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.ProviderGoogle
import com.galvivo.base.Property
import com.galvivo.iapv4.repayment.R
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.googleplaygames.HiveModuleGooglePlayGames
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AuthV4Routes
import stubs.server.IapV4Routes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HbrwHiveAuthTest {
    // The SDK's objects outlive a test in this JVM: each test starts with no kept session.
    @After
    fun stop() {
        StubServer.stop()
        Property.deletePropertyFile()
        AuthV4Impl.memoryReset()
    }

    private fun start(): Activity = Bridge.start().also { it.hive.setAppId("com.veldevik.test") }

    private fun setUp() = assertTrue(waitFor<ResultAPI> { done ->
        AuthV4.setup(object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) =
                done(result)
        })
    }.isSuccess)

    private fun signIn(call: (AuthV4.AuthV4SignInListener) -> Unit): Pair<ResultAPI, AuthV4.PlayerInfo?> =
        waitFor { done -> call(AuthV4.AuthV4SignInListener { result, player -> done(result to player) }) }

    private fun signOut() = assertTrue(waitFor<ResultAPI> { done ->
        AuthV4.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) = done(result)
        })
    }.isSuccess)

    /** Plays the page that [start] opened (its web view [view]): it sends the browser to [url]. */
    private fun playPage(main: Activity, url: String, view: String = "hive_authv4_webview", start: (AuthV4.AuthV4SignInListener) -> Unit): Pair<ResultAPI, AuthV4.PlayerInfo?> =
        signIn { listener ->
            start(listener)
            val started = poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }
            val page = Robolectric.buildActivity(HiveUiActivity::class.java, started).setup().get()
            val webView = page.findViewById<WebView>(Resource.getViewId(page, view))
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))
        }

    @Test
    fun setupAgainSignsTheSamePlayerInAndFailsWithTheServerDown() {
        start()
        setUp()
        val player = signIn { AuthV4.signIn(AuthV4.ProviderType.GUEST, it) }.second!!

        // A relaunch: the bridge's setup signs the kept player in again, with no sign-in page.
        start()
        val (result, json) = Bridge.await { Bridge.hive.setup(it) }
        assertEquals(json, "success", result)
        assertEquals(player.playerId, JSONObject(json).getJSONObject("info").getLong("playerId"))
        assertTrue(Bridge.hive.checkSetupFinished())

        // With the stand-in down, each call is tried once more 5 s later (on the SDK's clock) before setup gives up.
        start()
        StubServer.stop()
        val (down, error) = waitFor<Pair<String, String>>(tick = 100) { done -> Bridge.hive.setup { r, j -> done(r to j) } }
        assertEquals(error, "fail", down)
        assertNotEquals(ResultAPI.Code.Success.value, JSONObject(error).getInt("code"))
    }

    @Test
    fun providerAndAuthKeySignInsAnswerFromThePlayersData() {
        val main = start()
        setUp()
        assertFalse(AuthV4.isAutoSignIn())
        // Apple's page sends the browser back to the app's address with the code Apple issued.
        AuthV4Routes.idpCodes["apple-code"] = "apple-user"
        val (result, player) = playPage(main, "https://www.sdk-login.example/?code=apple-code") {
            AuthV4.signIn(AuthV4.ProviderType.SIGNIN_APPLE, it)
        }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("apple-user", player!!.providerInfoData[AuthV4.ProviderType.SIGNIN_APPLE]!!.providerUserId)
        assertEquals(player.playerId, AuthV4.getPlayerInfo()!!.playerId)
        assertTrue(AuthV4.isAutoSignIn())
        assertTrue(AuthV4.getIdpList().contains(AuthV4.ProviderType.SIGNIN_APPLE))

        val auth = Bridge.hive.HiveAuth
        assertFalse(auth.checkGuestAccount())
        assertTrue(auth.checkProviderConnected("SIGNIN_APPLE"))
        assertFalse(auth.checkProviderConnected("GOOGLE"))
        assertEquals("apple-user", JSONArray(auth.getConnectedProviderList()).getJSONObject(0).getString("providerUserId"))
        assertTrue(JSONArray(auth.getSupportedProviders()).toString().contains("SIGNIN_APPLE"))

        // A custom auth key the game's server had issued signs its user's player in, the same one each time.
        signOut()
        assertEquals("{}", auth.getConnectedProviderList())
        val key = AuthV4Routes.issueCustomAuthKey("CUSTOM_VELDEVIK", "game-user")
        val (keyed, keyPlayer) = signIn { AuthV4.signInWithAuthKey(key, it) }
        assertTrue(keyed.toString(), keyed.isSuccess)
        assertNotEquals(player.playerId, keyPlayer!!.playerId)
        assertEquals("game-user", keyPlayer.customProviderInfoData["CUSTOM_VELDEVIK"]!!.providerUserId)
        signOut()
        assertEquals(keyPlayer.playerId, signIn { AuthV4.signInWithAuthKey(key, it) }.second!!.playerId)
        signOut()
        assertTrue(signIn { AuthV4.signInWithAuthKey("not-issued", it) }.first.isFailure)
    }

    @Test
    fun bridgeSignOutLetsTheNextGuestSignInMakeANewPlayer() {
        start()
        setUp()
        val player = signIn { AuthV4.signIn(AuthV4.ProviderType.GUEST, it) }.second!!
        val (result, json) = Bridge.await { Bridge.hive.HiveAuth.requestSignOut(it) }
        assertEquals(json, "success", result)
        assertFalse(Bridge.hive.HiveAuth.checkGuestAccount())
        assertNotEquals(player.playerId, signIn { AuthV4.signIn(AuthV4.ProviderType.GUEST, it) }.second!!.playerId)
    }

    @Test
    fun aPlayGamesPlayerIsSignedInAtSetupAndItsIdAndAuthCodeAreGiven() {
        start()
        val playGames = HiveModuleManager.getHiveModule(HiveModuleName.authV4_Provider_Google_PlayGames) as HiveModuleGooglePlayGames
        playGames.player = "g-player"
        // No sign-in page: setup signs the Play Games player in.
        val (result, json) = Bridge.await { Bridge.hive.setup(it) }
        assertEquals(json, "success", result)
        assertEquals("g-player", AuthV4.getPlayerInfo()!!.providerInfoData[AuthV4.ProviderType.GOOGLE_PLAY_GAMES]!!.providerUserId)
        val (id, code) = waitFor<Pair<String, String>> { done ->
            ProviderGoogle.getGooglePlayerId(object : ProviderGoogle.GooglePlayerIdListener {
                override fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String) = done(googlePlayerId to authCode)
            })
        }
        playGames.player = null
        assertEquals("g-player", id)
        assertEquals("g-player", AuthV4Routes.idpCodes[code]) // a code the game's server can exchange for the player
    }

    @Test
    fun anAuthKeyUserWithAGamerIdPicksItsPlayerOnTheGamerIdPage() {
        val main = start()
        setUp()
        val key = AuthV4Routes.issueCustomAuthKey("CUSTOM_VELDEVIK", "gamer")
        val player = signIn { AuthV4.signInWithAuthKey(key, it) }.second!!
        signOut()
        AuthV4Routes.gamerIdPlayers.add(player.playerId)
        val (result, picked) = playPage(main, "hive://gamerid?player=${player.playerId}", "webView") { AuthV4.signInWithAuthKey(key, it) }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(player.playerId, picked!!.playerId)
    }

    @Test
    fun aRefundedPlayerRepaysAtSetupAndThenSignInFinishes() {
        start()
        setUp()
        val player = signIn { AuthV4.signIn(AuthV4.ProviderType.GUEST, it) }.second!!
        val refund = JSONObject().put("refund_idx", 1).put("vid", player.playerId.toString()).put("market_id", 2)
            .put("market_pid", "com.veldevik.gem_100").put("title", "100 Gems").put("state", 0)
        IapV4Routes.refunds.add(refund)
        // A relaunch: setup's sign-in of the kept player opens the repayment screen before answering.
        start()
        val (result, json) = Bridge.await { cb ->
            Bridge.hive.setup(cb)
            val dialog = poll { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            val list = dialog.findViewById<RecyclerView>(R.id.hive_repayment_list)
            assertEquals("100 Gems", list.getChildAt(0).findViewById<TextView>(R.id.hive_repayment_rectangle_2_item_title).text.toString())
            // The store stand-in never pays: the entry is settled as a paid buy-back would settle it.
            refund.put("state", 1)
            (list.adapter!!.javaClass.getDeclaredField("dataSource").apply { isAccessible = true }.get(list.adapter) as RepaymentSource)
                .itemList.forEach { it.state = RepaymentState.Complete }
            dialog.findViewById<TextView>(R.id.hive_repayment_start_game).performClick()
        }
        assertEquals(json, "success", result)
        assertEquals(player.playerId, JSONObject(json).getJSONObject("info").getLong("playerId"))
    }
}
