package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.veldevik.Bridge
import com.veldevik.Bridge.waitFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AuthV4Test {
    @After
    fun stop() = StubServer.stop()

    private fun signIn(type: AuthV4.ProviderType): Pair<ResultAPI, AuthV4.PlayerInfo?> =
        waitFor { done -> AuthV4.signIn(type) { result, player -> done(result to player) } }

    private fun signOut(): ResultAPI = waitFor { done ->
        AuthV4.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) = done(result)
        })
    }

    private fun setUp() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        // Before setup, sign-in is refused.
        assertEquals(ResultAPI.Code.AuthV4NotInitialized, signIn(AuthV4.ProviderType.GUEST).first.code)
        val (result, providers) = waitFor<Pair<ResultAPI, List<AuthV4.ProviderType>?>> { done ->
            AuthV4.setup(object : AuthV4.AuthV4SetupListener {
                override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) =
                    done(result to providerTypeList)
            })
        }
        assertTrue(result.toString(), result.isSuccess)
        assertTrue(providers!!.contains(AuthV4.ProviderType.GUEST))
    }

    @Test
    fun guestSignInSignOutAndPlayerDeleteGoThroughTheStandIn() {
        setUp()
        // Setup with no player kept: the lifecycle account has no vid.
        assertNull(HiveLifecycle.getRecentHiveAccount()!!.vid)
        val (result, player) = signIn(AuthV4.ProviderType.GUEST)
        assertTrue(result.toString(), result.isSuccess)
        // An empty profile list still finishes the sign-in.
        val heard = waitFor<ResultAPI> { done ->
            SignInProfileListener(player!!, CoroutineScope(Dispatchers.Main), result, { r, _ -> done(r) }, "test")
                .onAuthV4GetProfile(ResultAPI(), arrayListOf())
        }
        assertTrue(heard.isSuccess)
        val playerId = player!!.playerId
        assertEquals(playerId, AuthV4.getPlayerInfo()!!.playerId)
        assertTrue(Bridge.hive.HiveAuth.checkGuestAccount())
        assertEquals("[]", Bridge.hive.HiveAuth.getConnectedProviderList())
        assertTrue(JSONArray(Bridge.hive.HiveAuth.getSupportedProviders()).toString().contains("GUEST"))

        // A second sign-in while signed in is refused.
        assertEquals(ResultAPI.Code.AuthV4SessionExist, signIn(AuthV4.ProviderType.GUEST).first.code)

        assertTrue(signOut().isSuccess)
        assertFalse(Bridge.hive.HiveAuth.checkGuestAccount())
        val again = signIn(AuthV4.ProviderType.GUEST)
        assertTrue(again.first.isSuccess)
        assertNotEquals(playerId, again.second!!.playerId)

        val deleted: ResultAPI = waitFor { done ->
            AuthV4.playerDelete(object : AuthV4.AuthV4SignOutListener {
                override fun onAuthV4SignOut(result: ResultAPI) = done(result)
            })
        }
        assertTrue(deleted.isSuccess)
    }
}
