package com.galvivo.social

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.UrlManager
import com.veldevik.Bridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.server.SocialRoutes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SocialHiveTest {
    @After
    fun stop() = StubServer.stop()

    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var answer: T? = null
        call { answer = it }
        val deadline = System.currentTimeMillis() + 15_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return answer ?: error("no answer within 15 s")
    }

    // The older social API belongs to the older Auth: it wants Auth initialized and an account signed in.
    @Before
    fun logIn() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        val init: ResultAPI = await { done -> Auth.initialize { result, _ -> done(result) } }
        assertTrue(init.toString(), init.isSuccess)
        val login: ResultAPI = await { done ->
            Auth.login(Auth.LoginType.GUEST, object : Auth.AuthLoginListener {
                override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType, currentAccount: Auth.Account?, usedAccount: Auth.Account?) = done(result)
            })
        }
        // The session outlives a test method: a later method finds the guest already logged in.
        assertTrue(login.toString(), login.isSuccess || Auth.account != null)
    }

    private fun profiles(call: (SocialHive.ProfileListener) -> Unit): Pair<ResultAPI, List<SocialHive.ProfileHive>?> =
        await { done -> call { result, list -> done(result to list) } }

    private fun request(subPath: String, json: JSONObject? = null): Pair<ResultAPI, JSONObject?> =
        await { done -> SocialHive.asyncRequest(subPath, json) { result, data -> done(result to data) } }

    @Test
    fun myProfileGetAndSetDisplayNameAndFriendsLists() {
        val (got, mine) = profiles { SocialHive.getMyProfile(it) }
        assertTrue(got.toString(), got.isSuccess)
        val me = mine!!.single().uid!!

        val set = profiles { SocialHive.setMyProfile("Ada", it) }.first
        assertTrue(set.toString(), set.isSuccess)
        assertEquals("Ada", profiles { SocialHive.getMyProfile(it) }.second!!.single().userName)
        // A blank name is refused before any request.
        assertFalse(profiles { SocialHive.setMyProfile(" ", it) }.first.isSuccess)

        // Another user asks first; my request back makes us friends.
        SocialRoutes.routes().getValue(UrlManager.SocialFriendApi.friendsRequest)(JSONObject().put("uid", "777").put("target_uid", me))
        assertTrue(request("friends/request", JSONObject().put("uid", "777")).first.isSuccess)
        val (all, friends) = profiles { SocialHive.getFriends(SocialHive.FriendType.ALL_GAME, it) }
        assertTrue(all.toString(), all.isSuccess)
        assertEquals(listOf("777"), friends!!.map { it.uid })
        // 777 never called the game itself, so it is no in-game friend.
        assertEquals(emptyList<String>(), profiles { SocialHive.getFriends(SocialHive.FriendType.IN_GAME, it) }.second.orEmpty().map { it.uid })
    }

    @Test
    fun saveDataUploadDownloadDelete() {
        assertFalse(request("savedata/download").first.isSuccess)
        val uploaded = request("savedata/upload", JSONObject().put("data", "level=7")).first
        assertTrue(uploaded.toString(), uploaded.isSuccess)
        val (downloaded, data) = request("savedata/download")
        assertTrue(downloaded.toString(), downloaded.isSuccess)
        assertEquals("level=7", data!!.optString("data"))
        assertTrue(request("savedata/delete").first.isSuccess)
        assertFalse(request("savedata/download").first.isSuccess)
    }
}
