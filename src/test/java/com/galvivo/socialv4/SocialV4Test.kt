package com.galvivo.socialv4

import android.webkit.WebView
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.protocol.UrlManager
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.common.view.HiveView
import com.veldevik.Bridge
import com.veldevik.Bridge.signInGuest
import com.veldevik.Bridge.waitFor
import com.veldevik.PostedWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostedWebView::class])
class SocialV4Test {
    @After
    fun stop() = StubServer.stop()

    private var community: ResultAPI? = null

    private fun showCommunity(): ResultAPI? {
        community = null
        SocialV4.showCommunity(SocialV4.ProviderType.HIVE, object : SocialV4.SocialV4ShowCommunityListener {
            override fun onShowCommunity(result: ResultAPI) { community = result }
        })
        ShadowLooper.idleMainLooper()
        return community
    }

    @Test
    fun showCommunityOpensTheCommunityPageOnceSignedIn() {
        val main = Bridge.start()
        main.hive.setAppId("com.veldevik.test")
        // Without a signed-in player the page does not open.
        assertEquals(ResultAPI.Code.SocialNeedSignIn, showCommunity()?.code)
        signInGuest()

        assertEquals(null, showCommunity())
        val started = shadowOf(main.application).nextStartedActivity ?: shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(HiveUiActivity::class.java, started).setup().get()
        val view = find<HiveView>(page.window.decorView)!!
        val webView = find<WebView>(view)!!
        assertTrue(webView.url.orEmpty(), webView.url.orEmpty().startsWith(UrlManager.CommunityWeb.view))
        // Closing the page (its close button) answers the listener and ends the page.
        view.close()
        ShadowLooper.idleMainLooper()
        assertTrue(community.toString(), community!!.isSuccess)
        assertTrue(page.isFinishing)
    }

    @Test
    fun sharePhotoWithoutAFacebookModuleAnswersLibraryMissing() {
        Bridge.start()
        val shared: ResultAPI = waitFor { done ->
            SocialV4.sharePhoto(SocialV4.ProviderType.FACEBOOK, object : SocialV4.SocialV4SharePhotoListener {
                override fun onShare(result: ResultAPI) = done(result)
            })
        }
        assertEquals(ResultAPI.Code.CommonLibraryMissing, shared.code)
    }

    private fun views(view: android.view.View): Sequence<android.view.View> = sequenceOf(view) +
        ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    private inline fun <reified T> find(view: android.view.View): T? = views(view).filterIsInstance<T>().firstOrNull()
}
