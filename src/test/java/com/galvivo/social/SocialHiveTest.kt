package com.galvivo.social

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.socialapi.UserMe
import com.galvivo.protocol.socialapi.UserMeEx
import com.galvivo.ui.HiveUiActivity
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.waitFor
import com.veldevik.PostedWebView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.SocialRoutes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostedWebView::class])
class SocialHiveTest {
    @After
    fun stop() = StubServer.stop()

    // The older social API belongs to the older Auth: it wants Auth initialized and an account signed in.
    @Before
    fun logIn() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        val init: ResultAPI = waitFor { done -> Auth.initialize { result, _ -> done(result) } }
        assertTrue(init.toString(), init.isSuccess)
        val login: ResultAPI = waitFor { done ->
            Auth.login(Auth.LoginType.GUEST, object : Auth.AuthLoginListener {
                override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType, currentAccount: Auth.Account?, usedAccount: Auth.Account?) = done(result)
            })
        }
        // The session outlives a test method: a later method finds the guest already logged in.
        assertTrue(login.toString(), login.isSuccess || Auth.account != null)
    }

    private fun profiles(call: (SocialHive.ProfileListener) -> Unit): Pair<ResultAPI, List<SocialHive.ProfileHive>?> =
        waitFor { done -> call { result, list -> done(result to list) } }

    private fun request(subPath: String, json: JSONObject? = null): Pair<ResultAPI, JSONObject?> =
        waitFor { done -> SocialHive.asyncRequest(subPath, json) { result, data -> done(result to data) } }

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
    fun saveDataUploadDownloadDeleteGuestStatusAndDeviceRegistered() {
        assertFalse(request("savedata/download").first.isSuccess)
        val uploaded = request("savedata/upload", JSONObject().put("data", "level=7")).first
        assertTrue(uploaded.toString(), uploaded.isSuccess)
        val (downloaded, data) = request("savedata/download")
        assertTrue(downloaded.toString(), downloaded.isSuccess)
        assertEquals("level=7", data!!.optString("data"))
        assertTrue(request("savedata/delete").first.isSuccess)
        assertFalse(request("savedata/download").first.isSuccess)

        // A guest's save data and this device's registration.
        val (asked, device) = request("device/registered")
        assertTrue(asked.toString(), asked.isSuccess)
        assertFalse(device!!.getBoolean("registered"))
        val (created, guest) = request("guest/create")
        assertTrue(created.toString(), created.isSuccess)
        val (status, saved) = request("guest/status_savedata", json("guest_uid" to guest!!.getString("guest_uid")))
        assertTrue(status.toString(), status.isSuccess)
        assertFalse(saved!!.getBoolean("has_savedata"))
        // With no account uid yet, the guest login still answers.
        val (guestLogin, _) = request("guest/auth", json("guest_uid" to guest.getString("guest_uid")))
        assertTrue(guestLogin.toString(), guestLogin.isSuccess)
        // A path the server does not know keeps the server's failure, not a guest-login error.
        assertEquals(ResultAPI.Code.SocialHIVEResponseFail, waitFor<ResultAPI>(tick = 1000) { done -> SocialHive.asyncRequest("no/such/call", null) { result, _ -> done(result) } }.code)
        assertEquals(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData,
            request("guest/status_savedata", json("guest_uid" to "4040")).first.code)
    }

    private fun json(vararg pairs: Pair<String, Any>) = JSONObject(pairs.toMap())

    /** What another user does on their own device: a call to the stand-in under their uid. */
    private fun other(url: String, uid: String, body: JSONObject = JSONObject()) = SocialRoutes.routes().getValue(url)(body.put("uid", uid))

    private fun uids(list: JSONArray) = (0 until list.length()).map { list.getJSONObject(it).run { optString("uid", optString("from")) } }.sorted()

    private fun me() = profiles { SocialHive.getMyProfile(it) }.second!!.single().uid!!

    @Test
    fun otherProfilesFriendRequestsRejectAndReceiveList() {
        val me = me()
        other(UrlManager.SocialApi.userMe, "888")
        val (found, users) = request("users", json("uid_list" to JSONArray(listOf("888", "4040"))))
        assertTrue(found.toString(), found.isSuccess)
        assertEquals("[user888]", users!!.getJSONArray("user_list").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }.toString())

        listOf("888", "999").forEach { other(UrlManager.SocialFriendApi.friendsRequest, it, json("target_uid" to me)) }
        fun askers() = uids(request("friends/receive_list", JSONObject()).second!!.getJSONArray("friend_list"))
        assertEquals(listOf("888", "999"), askers())
        assertTrue(request("friends/reject_request", json("uid" to "999")).first.isSuccess)
        assertEquals(listOf("888"), askers())
        assertFalse(request("friends/reject_request", json("uid" to "999")).first.isSuccess)
    }

    @Test
    fun oneUsersProfileByUidAndAnUnknownUid() {
        other(UrlManager.SocialApi.userMe, "4242")
        val (found, user) = request("user/4242")
        assertTrue(found.toString(), found.isSuccess)
        assertEquals(listOf("4242", "user4242", ""), listOf(user!!.getString("uid"), user.getString("name"), user.getString("picture")))
        val unknown = request("user/4040").first
        assertEquals(ResultAPI.Code.SocialHIVEResponseFailGetProfiles, unknown.code)
        assertEquals("no such user: 4040", unknown.message)
    }

    @Test
    fun theOwnProfileAnswersKeepTheirFields() {
        val (me, profile) = waitFor<Pair<UserMe, SocialHive.ProfileHive>> { done -> HiveGraph.userMe { _, me, profile -> done(me to profile!!) } }
        val meEx = waitFor<UserMeEx> { done -> HiveGraph.userMeEx { _, meEx, _ -> done(meEx) } }
        val expected = listOf(profile.uid!!, profile.userName)
        assertEquals(expected, listOf(me.response.uid, me.response.name))
        assertEquals(expected, listOf(meEx.response.uid, meEx.response.name))
    }

    @Test
    fun messagesInvitationsCountsAndWallWrite() {
        val me = me()
        fun send(call: (SocialHive.SendMessageListener) -> Unit): ResultAPI = waitFor { done -> call { done(it) } }
        val hello = SocialHive.MessageContent().apply { uid = "888"; message = "hello" }
        assertTrue(send { SocialHive.sendMessage(hello, it) }.isSuccess)
        assertTrue(send { SocialHive.sendInvitationMessage(hello, it) }.isSuccess)
        assertEquals(2, other(UrlManager.SocialFriendApi.messageNotiCount, "888").getJSONObject("data").getInt("messages_count"))

        other(UrlManager.SocialFriendApi.messageWrite, "888", json("target_uid" to me, "text" to "join us", "invite" to true))
        other(UrlManager.SocialFriendApi.messageWrite, "999", json("target_uid" to me, "text" to "hi"))
        assertEquals(listOf("888"), uids(request("message/get_invitations", JSONObject()).second!!.getJSONArray("friend_list")))
        assertEquals(2, waitFor<SocialHive.SocialBadge?> { done -> SocialHive.getBadgeInfo { _, badge -> done(badge ?: SocialHive.SocialBadge()) } }!!.messageCount)

        val (wrote, wall) = request("wall/write", json("text" to "gg"))
        assertTrue(wrote.toString(), wrote.isSuccess)
        assertEquals(1, wall!!.getInt("count"))
    }

    @Test
    fun socialDialogsOpenTheirPageOnTheStandInAndReportTheResult() {
        fun page(open: () -> Unit): WebView {
            open()
            Robolectric.buildActivity(HiveUiActivity::class.java, poll { shadowOf(HiveActivity.recentActivity.application).nextStartedActivity }).setup()
            val webView = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<WebView>().first()
            assertTrue(webView.url.orEmpty(), webView.url.orEmpty().startsWith(ConfigurationImpl.serverUrl))
            return webView
        }
        var closed: ResultAPI? = null
        val home = page { SocialHive.showHiveDialog(SocialHive.HiveDialogType.HOME, "", null) { closed = it } }
        assertTrue(shadowOf(home).webViewClient.shouldOverrideUrlLoading(home, "hive://close?done=1"))
        assertTrue(closed.toString(), closed!!.isSuccess)

        // Closed by the player: -6, which the data listener's JSON gives as 2001.
        var answer: Pair<ResultAPI, JSONObject?>? = null
        page { SocialHive.showHiveDialog("message") { r, j -> answer = r to j } }
        ShadowDialog.getLatestDialog().cancel()
        ShadowLooper.idleMainLooper()
        assertEquals(ResultAPI.Code.SocialHIVESocialDialogClosed, answer!!.first.code)
        assertEquals(2001, answer!!.second!!.getInt("error_code"))
    }

    private fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())
}
