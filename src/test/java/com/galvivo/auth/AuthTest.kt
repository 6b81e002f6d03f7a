package com.galvivo.auth

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.galvivo.Auth
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AuthRoutes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    // The SDK's objects outlive a test in this JVM: each test starts uninitialized.
    @Before
    fun reset() = AuthImpl.setInitialize(false)

    @After
    fun stop() = StubServer.stop()

    private fun login(call: (Auth.AuthLoginListener) -> Unit): Triple<ResultAPI, Auth.Account?, Auth.Account?> = waitFor { done ->
        call(object : Auth.AuthLoginListener {
            override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType, currentAccount: Auth.Account?, usedAccount: Auth.Account?) =
                done(Triple(result, currentAccount, usedAccount))
        })
    }

    private fun login(type: Auth.LoginType) = login { Auth.login(type, it) }

    private fun logout(): ResultAPI = waitFor { done ->
        Auth.logout(object : Auth.AuthLogoutListener {
            override fun onAuthLogout(result: ResultAPI) = done(result)
        })
    }

    private lateinit var main: Activity

    private fun initialize(beforeInit: () -> Unit = {}): Auth.AuthInitResult {
        main = Bridge.start().also { it.hive.setAppId("com.veldevik.test") }
        beforeInit()
        // Before initialize, login is refused.
        assertEquals(ResultAPI.Code.AuthNotInitialized, login(Auth.LoginType.GUEST).first.code)
        val (result, init) = waitFor<Pair<ResultAPI, Auth.AuthInitResult?>> { done ->
            Auth.initialize { result, init -> done(result to init) }
        }
        assertTrue(result.toString(), result.isSuccess)
        assertFalse(init!!.did.isNullOrBlank())
        return init
    }

    @Test
    fun guestLoginIsKeptForTheNextLoginAndLogoutEndsIt() {
        val did = initialize().did
        val (result, account) = login(Auth.LoginType.GUEST)
        assertTrue(result.toString(), result.isSuccess)
        val vid = account!!.vid!!
        assertTrue(vid.isNotBlank())
        assertEquals(did, account.did)
        assertEquals(vid, Auth.account!!.vid)

        // The second login is automatic: the kept guest session signs the same account in again.
        val (again, auto) = login(Auth.LoginType.AUTO)
        assertTrue(again.toString(), again.isSuccess)
        assertEquals(vid, auto!!.vid)
        assertEquals(account.accessToken, auto.accessToken)

        // Logout ends the session: the next login of the device starts a new one.
        assertTrue(logout().isSuccess)
        assertNull(Auth.account)
        val after = login(Auth.LoginType.AUTO).second!!
        assertEquals(vid, after.vid)
        assertNotEquals(account.accessToken, after.accessToken)
    }

    @Test
    fun maintenanceEmergencyModeAndPermissionViewDataAnswer() {
        val did = initialize().did
        val (result, info) = waitFor<Pair<ResultAPI, Auth.AuthMaintenanceInfo>> { done ->
            Auth.checkMaintenance(true, object : Auth.AuthMaintenanceListener {
                override fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: Auth.AuthMaintenanceInfo) =
                    done(result to authMaintenanceInfo)
            })
        }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("", info.title)

        // Emergency mode signs the device's did in without the server.
        assertTrue(Auth.setEmergencyMode())
        assertEquals(Auth.LoginType.GUEST, Auth.loginType)
        assertEquals(did, Auth.account!!.did)

        // The permission view lists what the manifest requests.
        val (viewResult, data) = waitFor<Pair<ResultAPI, Permission.PermissionViewData?>> { done ->
            Auth.requestPermissionViewData(object : Permission.PermissionViewDataListener {
                override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) = done(result to data)
            })
        }
        assertTrue(viewResult.toString(), viewResult.isSuccess)
        assertTrue((data!!.permissions + data.commons).any { it.nativePermissionName == "android.permission.INTERNET" })
    }

    /** Runs [call], then builds the HiveUiActivity it started, as Android would. */
    private fun page(call: () -> Unit): HiveUiActivity {
        call()
        val started = poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }
        return Robolectric.buildActivity(HiveUiActivity::class.java, started).setup().get()
    }

    private fun HiveUiActivity.webView(name: String): WebView = poll { findViewById(Resource.getViewId(this, name)) }

    private fun WebView.open(url: String) = assertTrue(shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, url))

    @Test
    fun termsAndAdultConfirmShowTheirPagesAndAnswer() {
        // The terms' review address comes from the server's agreement answer during initialize.
        val review by lazy { ConfigurationImpl.serverUrl + "/terms/review" }
        initialize { StubServer.terms.put(JSONObject().put("type", "terms").put("version", 0).put("review_url", review)) }
        login(Auth.LoginType.GUEST)
        val terms = waitFor<ResultAPI> { done ->
            val p = page { Auth.showTerms(object : Auth.AuthShowTermsListener { override fun onAuthShowTerms(result: ResultAPI) = done(result) }) }
            assertTrue(shadowOf(p.webView("hive_authv4_webview")).lastLoadedUrl.startsWith("$review?"))
            p.findViewById<android.view.View>(Resource.getViewId(p, "hive_authv4_close_button")).performClick()
        }
        assertTrue(terms.toString(), terms.isSuccess)

        fun adultConfirm(drive: (HiveUiActivity) -> Unit) = waitFor<ResultAPI> { done -> drive(page { Auth.showAdultConfirm(object : Auth.AuthAdultConfirmListener { override fun onAuthAdultConfirm(result: ResultAPI) = done(result) }) }) }
        // Not yet confirmed: the confirmation page opens; its answer Y confirms, closing it cancels.
        assertTrue(adultConfirm { it.webView("hive_adult_confirm_webview").open("c2s://adultAuthResult?result=Y") }.isSuccess)
        assertEquals(ResultAPI.Code.AuthUserCanceled, adultConfirm { it.webView("hive_adult_confirm_webview"); it.onBackPressed() }.code)
        // A confirmed adult is not asked again.
        AuthRoutes.adults += Auth.account!!.vid!!
        assertTrue(adultConfirm { }.isSuccess)
    }

    @Test
    fun loginSelectionReportsAFailedProfileLookup() {
        Bridge.start()
        // Before initialize the profile lookup fails, and the selection reports it.
        assertEquals(ResultAPI.Code.AuthNetworkErrorShowLoginSelection, login { Auth.showLoginSelection(mapOf("vid" to "1"), mapOf("vid" to "2"), it) }.first.code)
    }

    @Test
    fun loginSelectionAndBindLoginSignTheUidIntoTheChosenAccount() {
        initialize()
        val guest = login(Auth.LoginType.GUEST).second!!.vid!!
        // Before a conflicting login there is no selection page; a bind needs a vid.
        assertEquals(ResultAPI.Code.AuthInvalidSelectedAccountURL, login { Auth.showLoginSelection(mapOf("vid" to guest), mapOf("vid" to "1"), it) }.first.code)
        assertEquals(ResultAPI.Code.AuthInvalidParam, login { Auth.bindLogin(" ", it) }.first.code)

        // Another device's account holds uid 7001; this device knows that uid (kept from emergency mode).
        val routes = AuthRoutes.routes()
        val other = routes.getValue(UrlManager.LoginCenter.guestLogin)(JSONObject().put("appid", "com.veldevik.test").put("did", "other")).getString("vid")
        routes.getValue(UrlManager.LoginCenter.update)(JSONObject().put("appid", "com.veldevik.test").put("uid", "7001").put("update_vid", other))
        assertTrue(Auth.setEmergencyModeWithUid("7001"))

        // The Hive sign-in of that uid conflicts with this device's guest: both accounts come back.
        val (conflict, current, used) = login { listener ->
            page { Auth.login(Auth.LoginType.ACCOUNT, listener) }
            poll { ShadowDialog.getLatestDialog()?.window?.decorView?.let(::findWebView) }.let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, "hive://close") }
        }
        assertTrue(conflict.toString(), conflict.isSuccess)
        assertEquals(listOf(guest, other), listOf(current!!.vid, used!!.vid))

        // The selection page picks the other account: the uid signs into it.
        val (chosen, account, _) = login { listener ->
            page { Auth.showLoginSelection(mapOf("vid" to guest), mapOf("vid" to other), listener) }.webView("hive_authv4_webview").open("hive://loginselect?vid=$other")
        }
        assertTrue(chosen.toString(), chosen.isSuccess)
        assertEquals(listOf(other, "7001"), listOf(account!!.vid, account.uid))

        // bindLogin moves the uid onto the vid named: the device's guest.
        val (bound, boundAccount, _) = login { Auth.bindLogin(guest, it) }
        assertTrue(bound.toString(), bound.isSuccess)
        assertEquals(listOf(guest, guest), listOf(boundAccount!!.vid, Auth.account!!.vid))
    }

    @Test
    fun firstAccountLoginKeepsThePagesUidForLaterLoginsAndTheSocialGuestLogin() {
        initialize()
        val (result, account) = login { listener ->
            page { Auth.login(Auth.LoginType.ACCOUNT, listener) }
            poll { ShadowDialog.getLatestDialog()?.window?.decorView?.let(::findWebView) }
                .let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, "hive://close?uid=5150&session=s5150") }
        }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("5150", account!!.uid)
        assertEquals(listOf(account.vid, "5150"), login(Auth.LoginType.AUTO).second!!.let { listOf(it.vid, it.uid) })
        // The social module's guest login answers once the account's uid is known.
        fun social(path: String, json: JSONObject?) = waitFor<Pair<ResultAPI, JSONObject?>> { done -> SocialHive.asyncRequest(path, json) { r, j -> done(r to j) } }
        val guest = social("guest/create", null).second!!.getString("guest_uid")
        val (guestLogin, _) = social("guest/auth", JSONObject().put("guest_uid", guest))
        assertTrue(guestLogin.toString(), guestLogin.isSuccess)
    }

    @Test
    fun theStandInsNoticeShowsItsDialogAtInitializeAndToCheckMaintenance() {
        initialize { StubServer.maintenance.put(JSONObject().put("title", "Notice").put("message", "Back soon").put("button", "OK").put("action", 3)) }
        try {
            fun dismissShown() = poll { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.let { dialog ->
                assertEquals("Back soon", dialog.findViewById<TextView>(Resource.getViewId(dialog.context, "hive_default_popup_dialog_message")).text.toString())
                dialog.dismiss()
            }
            page { }
            dismissShown()
            val info = waitFor<Auth.AuthMaintenanceInfo> { done ->
                page {
                    Auth.checkMaintenance(true, object : Auth.AuthMaintenanceListener {
                        override fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: Auth.AuthMaintenanceInfo) = done(authMaintenanceInfo)
                    })
                }
                dismissShown()
            }
            assertEquals("Notice", info.title)
        } finally {
            StubServer.maintenance.remove(0)
        }
    }

    private fun findWebView(view: android.view.View): WebView? = view as? WebView
        ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }
}
