package com.galvivo.platformhelper

import android.view.View
import android.view.ViewGroup
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.HiveUiNonClearActivity
import com.galvivo.ui.view.HiveAnimationButton
import com.veldevik.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PlatformHelperTest {
    @After
    fun stop() = StubServer.stop()

    private fun View.tree(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } } ?: emptySequence())

    @Test
    fun inAppBrowserOpensTheWebPageAndAnswersWhenClosed() {
        val main = Bridge.start()
        val url = ConfigurationImpl.serverUrl + "/news"
        var answer: ResultAPI? = null
        PlatformHelper.showInAppBrowser(PlatformHelper.InAppBrowserParam.Builder(url).build()) { answer = it }
        ShadowLooper.idleMainLooper()
        val started = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(HiveUiNonClearActivity::class.java, started).setup().get()
        val content = page.window.decorView
        // The SDK's web view adds its theme to the address.
        assertEquals(url, shadowOf(content.tree().filterIsInstance<HiveWebView>().single()).lastLoadedUrl.substringBefore('?'))
        assertNull(answer)

        content.tree().filterIsInstance<HiveAnimationButton>().single().performClick()
        assertTrue(answer!!.isSuccess)
        assertTrue(page.isFinishing)
    }
}
