package com.galvivo.promotion

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.ResultAPI
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.signInGuest
import com.veldevik.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.PromotionRoutes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PromotionNewsTest {
    private lateinit var main: MainActivity

    @After
    fun stop() {
        PromotionRoutes.promotions.clear()
        StubServer.stop()
    }

    private fun until(done: () -> Boolean) = poll { done().takeIf { it } }

    /** Waits for the activity the SDK starts, as Android would start it. */
    private fun started(): Intent = poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }

    @Before
    fun signIn() {
        main = Bridge.start()
        Bridge.hive.setAppId("com.veldevik.test")
        signInGuest()
    }

    private fun banner(pid: Int, menu: String) = JSONObject().put("pid", pid).put("menu", menu).put("type_webview", "news")
        .put("type_camp", "event").put("link", "https://promo.stub/$pid")
        .put("image", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

    private fun answers(menu: String) = ArrayList<String>().also { list ->
        Bridge.hive.HivePromotion.showPromotionTargetMenu(menu) { state, json ->
            val answer = JSONObject(json)
            list.add("$state ${answer.optString("info")} ${answer.getJSONObject("result").getInt("code")}")
        }
    }

    @Test
    fun targetMenuListsThatMenusBannersAndClosingAnswersTheBridge() {
        PromotionRoutes.promotions.addAll(listOf(banner(51, "events"), banner(52, "events"), banner(53, "notices")))
        val news = answers("events")
        val page = Robolectric.buildActivity(NewsV2Activity::class.java, started()).setup()
        until { news.isNotEmpty() }
        assertEquals(listOf("success OPENED 0"), news)
        assertEquals(listOf("events"), NewsV2Activity.bannerLists.keys.toList())
        assertEquals(listOf(51, 52), NewsV2Activity.bannerLists.getValue("events").bannerList.map { it.pid })
        assertEquals(setOf(51, 52), NewsV2Activity.downloadBannerList.keys)
        // Touching a listed banner opens its link.
        val list = page.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        list.getChildAt(0).findViewById<View>(R.id.promotion_news_banner_item_imageView).performClick()
        assertEquals("https://promo.stub/51", started().dataString)
        page.get().onBackPressed()
        page.pause().stop().destroy()
        assertEquals(listOf("success OPENED 0", "success CLOSED 0"), news)

        // A menu with no banners closes the page at once, and the answer says there is no news.
        val none = answers("prizes")
        val empty = Robolectric.buildActivity(NewsV2Activity::class.java, started()).setup()
        until { empty.get().isFinishing }
        empty.pause().stop().destroy()
        assertEquals(listOf("fail CLOSED ${ResultAPI.Code.PromotionNoData.value}"), none)
    }
}
