package com.veldevik.hive

import android.app.Activity
import android.webkit.WebView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Property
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
import stubs.server.AuthV4Routes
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

    /** Plays the provider's page that [start] opened: it sends the browser to [url]. */
    private fun playPage(main: Activity, url: String, start: (AuthV4.AuthV4SignInListener) -> Unit): Pair<ResultAPI, AuthV4.PlayerInfo?> =
        signIn { listener ->
            start(listener)
            val started = poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }
            val page = Robolectric.buildActivity(HiveUiActivity::class.java, started).setup().get()
            val webView = page.findViewById<WebView>(Resource.getViewId(page, "hive_authv4_webview"))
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
}
