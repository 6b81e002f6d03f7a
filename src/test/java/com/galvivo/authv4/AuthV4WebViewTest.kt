package com.galvivo.authv4

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.galvivo.AuthV4
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.googleplaygames.HiveModuleGooglePlayGames
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.HiveUiActivity
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.waitFor
import com.veldevik.PostedWebView
import com.veldevik.MainActivity
import com.veldevik.SdkBinderCallback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostedWebView::class])
class AuthV4WebViewTest {
    private lateinit var main: MainActivity
    private lateinit var base: String

    @After
    fun stop() = StubServer.stop()

    /** The next SDK page the program starts, built as Android would, and its web view's address. */
    private fun nextPage(): Triple<HiveUiActivity, WebView, String> {
        val started = poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }
        val page = Robolectric.buildActivity(HiveUiActivity::class.java, started).setup().get()
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Some pages ask the server first and show their web view on its answer.
        val webView = poll { find(page.window.decorView) }
        return Triple(page, webView, shadowOf(webView).lastLoadedUrl.substringBefore('?'))
    }

    private fun start() {
        main = Bridge.start()
        base = ConfigurationImpl.serverUrl
        Bridge.hive.setAppId("com.veldevik.test")
    }

    /** AuthV4.setup's answer; [meanwhile] runs after the call, for the pages setup opens. */
    private fun setup(meanwhile: () -> Unit = {}): ResultAPI = waitFor { done ->
        AuthV4.setup(object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) =
                done(result)
        })
        meanwhile()
    }

    // The SDK keeps its player for the process, which this class's tests share.
    private fun signIn() = AuthV4.getPlayerInfo() != null ||
        waitFor<ResultAPI> { done -> AuthV4.signIn(AuthV4.ProviderType.GUEST) { r, _ -> done(r) } }.isSuccess

    @Test
    fun eachWebViewOpensOnTheStandInsPageAndClosingItAnswers() {
        start()
        assertTrue(setup().isSuccess && signIn())
        val self = AuthV4.getPlayerInfo()!!.playerId
        val auth = Bridge.hive.HiveAuth
        val views = listOf<Pair<String, (SdkBinderCallback) -> Unit>>(
            "/customercenter/inquiry" to auth::showInquiry,
            "/customercenter/inquiry" to auth::showMyInquiry,
            "/customercenter/inquiry" to auth::showChatbotInquiry,
            "/profile/view/$self" to { cb ->
                AuthV4.showProfile(self, object : AuthV4.AuthV4ShowProfileListener {
                    override fun onAuthV4ShowProfile(result: ResultAPI) = cb.onFinish(if (result.isSuccess) "success" else "fail", "$result")
                })
            },
        )
        for ((path, call) in views) {
            val (result, json) = Bridge.await { cb ->
                call(cb)
                val (page, _, url) = nextPage()
                assertEquals(base + path, url)
                page.onBackPressed()
            }
            assertEquals(json, "success", result)
        }

        val profiles = waitFor<List<Long>> { done ->
            AuthV4.getProfile(arrayListOf(self), object : AuthV4.AuthV4GetProfileListener {
                override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) =
                    done(profileInfoList.orEmpty().map { it.playerId })
            })
        }
        assertEquals(listOf(self), profiles)
        // A failed answer carries an empty token.
        assertTrue(waitFor<String> { done ->
            AuthV4.getHiveTalkPlusLoginToken(object : AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener {
                override fun onAuthV4GetHiveTalkPlusLoginToken(resultApi: ResultAPI, loginToken: String) = done(loginToken)
            })
        }.isNotBlank())
        assertEquals(ResultAPI.Code.AuthV4NotSupportedProviderType, waitFor { done ->
            AuthV4.getProviderFriendsList(AuthV4.ProviderType.GOOGLE, object : AuthV4.AuthV4ProviderFriendsListener {
                override fun onGetProviderFriendsList(result: ResultAPI, providerType: AuthV4.ProviderType, providerUserIdList: Map<String, Long>?) =
                    done(result.code)
            })
        })
    }

    @Test
    fun closingTheOwnProfilePageTakesTheNameChangedOnIt() {
        start()
        assertTrue(setup().isSuccess && signIn())
        val self = AuthV4.getPlayerInfo()!!
        val (result, json) = Bridge.await { cb ->
            AuthV4.showProfile(self.playerId, object : AuthV4.AuthV4ShowProfileListener {
                override fun onAuthV4ShowProfile(result: ResultAPI) = cb.onFinish(if (result.isSuccess) "success" else "fail", "$result")
            })
            val (page, _, _) = nextPage()
            // The player renames itself on the page.
            assertTrue(waitFor<ResultAPI> { done -> AuthV4Network.ProfileApi.upload(self, "", "", "Rowan of Veldevik") { r, _ -> done(r) } }.isSuccess)
            page.onBackPressed()
        }
        assertEquals(json, "success", result)
        assertEquals("Rowan of Veldevik", AuthV4.getPlayerInfo()!!.playerName)
        assertEquals("Rowan of Veldevik", AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))!!.playerName)
    }

    @Test
    fun termsAtFirstSetupShowTermsResetAgreementAndAdultConfirm() {
        start()
        StubServer.terms.put(JSONObject().put("type", "terms").put("version", 1).put("url", "$base/terms")
            .put("review_url", "$base/terms/review").put("view_mode", "require"))
        StubServer.ageGateU13 = true
        // Setup waits on the terms page; agreeing (the page's c2s://activeuser) lets it go on.
        val setup = setup {
            val (_, webView, url) = nextPage()
            assertEquals("$base/terms", url)
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "c2s://activeuser?agree=1"))
        }
        StubServer.terms.remove(0)
        assertTrue(setup.toString(), setup.isSuccess)
        assertTrue(AuthV4.getAgeGateU13())
        assertTrue(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)!!.contains("terms"))

        val (shown, _) = Bridge.await { cb ->
            Bridge.hive.HiveAuth.showTerms(cb)
            val (page, _, url) = nextPage()
            assertEquals("$base/terms/review", url)
            page.onBackPressed()
        }
        assertEquals("success", shown)
        AuthV4.resetAgreement()
        assertNull(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA))
        assertNull(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL))

        assertTrue(signIn())
        val adult = waitFor<ResultAPI> { done ->
            AuthV4.showAdultConfirm(object : AuthV4.AuthV4AdultConfirmListener {
                override fun onAuthV4AdultConfirm(result: ResultAPI) = done(result)
            })
            val (_, webView, url) = nextPage()
            assertEquals(UrlManager.AdultConfirm.adultCheck, url)
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "c2s://adultAuthResult?result=Y"))
        }
        assertTrue(adult.toString(), adult.isSuccess)
    }

    @Test
    fun agreeingToTheFirstOfTwoTermsOpensTheSecond() {
        start()
        StubServer.terms.put(JSONObject().put("type", "eula").put("version", 1).put("url", "$base/eula").put("view_mode", "require"))
        StubServer.terms.put(JSONObject().put("type", "privacy").put("version", 1).put("url", "$base/privacy").put("view_mode", "require"))
        val setup = setup {
            val (_, webView, url) = nextPage()
            assertEquals("$base/eula", url)
            val client = shadowOf(webView).webViewClient
            assertTrue(client.shouldOverrideUrlLoading(webView, "c2s://activeuser?agree=1"))
            assertEquals("$base/privacy", shadowOf(webView).lastLoadedUrl.substringBefore('?'))
            assertTrue(client.shouldOverrideUrlLoading(webView, "c2s://activeuser?agree=1"))
        }
        StubServer.terms.remove(1)
        StubServer.terms.remove(0)
        assertTrue(setup.toString(), setup.isSuccess)
    }

    @Test
    fun anInquiryPagesOpenbrowserLinkOpensTheWholeAddress() {
        start()
        assertTrue(setup().isSuccess && signIn())
        val target = "https://help.example/faq?lang=en&topic=2"
        val (result, json) = Bridge.await { cb ->
            Bridge.hive.HiveAuth.showInquiry(cb)
            val (page, webView, _) = nextPage()
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "c2shub://openbrowser?url=" + Uri.encode(target)))
            assertEquals(target, poll { shadowOf(page).nextStartedActivity }.dataString)
            page.onBackPressed()
        }
        assertEquals(json, "success", result)
    }

    @Test
    fun playGamesCallsReachThePlayGamesModule() {
        main = Bridge.start()
        val results = mutableListOf<ResultAPI>()
        val answers = object : ProviderGoogle.GoogleAchievementsListener, ProviderGoogle.GoogleLeaderboardsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) { results += resultAPI }
            override fun onLeaderboardsResult(resultAPI: ResultAPI) { results += resultAPI }
        }
        val calls = {
            results.clear()
            ProviderGoogle.achievementsUnlock("unlock", answers)
            ProviderGoogle.achievementsReveal("reveal", answers)
            ProviderGoogle.achievementsIncrement("steps", 2, answers)
            ProviderGoogle.showAchievements(answers)
            ProviderGoogle.leaderboardsSubmitScore("board", 100, answers)
            ProviderGoogle.showLeaderboards(answers)
            assertEquals(6, results.size)
            results.map { it.code }.toSet()
        }
        // With no Play Games player signed in on the device, Play Games refuses every call.
        assertEquals(setOf(ResultAPI.Code.AuthV4GoogleNeedSignIn), calls())
        (HiveModuleManager.getHiveModule(HiveModuleName.authV4_Provider_Google_PlayGames) as HiveModuleGooglePlayGames).player = "g-player"
        assertEquals(setOf(ResultAPI.Code.Success), calls())
    }
}
