package com.galvivo.promotion

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.ui.HiveUiActivity
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.signInGuest
import com.veldevik.Bridge.waitFor
import com.veldevik.MainActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.PromotionRoutes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PromotionViewTest {
    private lateinit var main: MainActivity

    @After
    fun stop() {
        PromotionRoutes.promotions.clear()
        PromotionRoutes.review = null
        PromotionImpl.mShowingPromotion.set(false) // not every test closes the page that would clear it
        StubServer.stop()
    }

    private fun until(done: () -> Boolean) = poll { done().takeIf { it } }

    /** Waits for the activity the SDK starts, as Android would start it. */
    private fun started(): Intent = poll { shadowOf(main).nextStartedActivity ?: shadowOf(main.application).nextStartedActivity }

    @Before
    fun signIn() {
        main = Bridge.start()
        Bridge.hive.setAppId("com.veldevik.test")
        // The session outlives a test method: a later method finds the guest already signed in.
        signInGuest { it.isSuccess || it.code == ResultAPI.Code.AuthV4SessionExist }
    }

    private fun answers(call: (com.veldevik.SdkBinderCallback) -> Unit) = ArrayList<Pair<String, JSONObject>>().also { list ->
        call { state, json -> list.add(state to JSONObject(json)) }
    }

    private fun Pair<String, JSONObject>.text() = "$first ${second.optString("info")} ${second.getJSONObject("result").getInt("code")}"

    @Test
    fun promotionViewShowsTheStandInsPromotionAndClosingAnswersTheBridge() {
        val url = "${ConfigurationImpl.serverUrl}/promotion/21"
        PromotionRoutes.promotions.add(JSONObject().put("pid", 21).put("url", url).put("style", "fullscreen")
            .put("type_webview", "news").put("type_camp", "event").put("state", "ok"))
        val news = answers { Bridge.hive.HivePromotion.showPromotionNews(true, it) }
        Robolectric.buildActivity(HiveUiActivity::class.java, started()).setup()
        until { news.isNotEmpty() }
        assertEquals("success OPENED 0", news[0].text())
        val view = PromotionImpl.mPromotionDialog!!.mMainLayout.getChildAt(0) as PromotionView
        // The page is posted the promotion's identifiers (Robolectric's WebView keeps no posted URL).
        assertEquals(url, view.mWebViewInfo.url)
        assertEquals(21, JSONObject(view.mPostdata!!).getInt("pid"))
        (0 until view.childCount).map { view.getChildAt(it) }.first { it is TextView && it.text == "X" }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("success OPENED 0", "success CLOSED 0"), news.map { it.text() })

        // With none of its kind the answer says there is no data, and no view opens.
        val none = Bridge.await { Bridge.hive.HivePromotion.showPromotionNotice(true, it) }
        assertEquals("fail CLOSED ${ResultAPI.Code.PromotionNoData.value}", (none.first to JSONObject(none.second)).text())
    }

    @Test
    fun viewAndBannerInfoComeFromTheStandIn() {
        PromotionRoutes.promotions.add(JSONObject().put("pid", 31).put("url", "https://promo.stub/31").put("type_webview", "custom_view")
            .put("menu", "board").put("image", "https://promo.stub/31.png").put("type_banner", "great").put("type_camp", "event"))
        val views = waitFor<ArrayList<Promotion.PromotionViewInfo>?> { done ->
            Promotion.getViewInfo(Promotion.PromotionCustomType.VIEW, "board") { result, info -> assertTrue(result.isSuccess); done(info) }
        }!!
        assertEquals(listOf("https://promo.stub/31"), views.map { it.url })
        assertEquals(31, JSONObject(views[0].postString).getInt("pid"))
        val banners = waitFor<ArrayList<Promotion.PromotionBanner>?> { done ->
            Promotion.getBannerInfo(Promotion.PromotionCampaignType.ALL, Promotion.PromotionBannerType.GREAT) { result, info -> assertTrue(result.isSuccess); done(info) }
        }!!
        assertEquals(listOf(31 to "https://promo.stub/31.png"), banners.map { it.pid to it.imageUrl })
        val none = waitFor<ArrayList<Promotion.PromotionBanner>?> { done ->
            Promotion.getBannerInfo(Promotion.PromotionCampaignType.ALL, Promotion.PromotionBannerType.SMALL) { _, info -> done(info) }
        }!!
        assertTrue(none.isEmpty())
    }

    @Test
    fun exitPopupAnswersTheChoice() {
        val exit = answers { Bridge.hive.HivePromotion.showExitPopup(it) }
        until { exit.isNotEmpty() }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(com.galvivo.ui.Resource.getViewId(main, "hive_default_popup_dialog_main_button")).performClick()
        until { exit.size == 2 }
        assertEquals(listOf("success OPENED 0", "success NEED_TO_EXIT 0"), exit.map { it.text() })
    }

    @Test
    fun reviewOpensTheStandInsReviewPageUntilThereIsNone() {
        PromotionRoutes.review = JSONObject().put("type", "web").put("url", "https://store.stub/app")
        val opened = waitFor<Promotion.PromotionViewResultType?> { done -> Promotion.showReview { _, type -> done(type) } }
        assertEquals(Promotion.PromotionViewResultType.CLOSED, opened)
        assertEquals("https://store.stub/app", started().dataString)
        PromotionRoutes.review = null
        val none: ResultAPI = waitFor { done -> Promotion.showReview { result, _ -> done(result) } }
        assertEquals(ResultAPI.Code.PromotionNoData, none.code)
    }

    @Test
    fun customReviewShowsTheStandInsPromptAndItsReviewButtonIsKept() {
        PromotionRoutes.review = JSONObject().put("type", "custom").put("title", "Enjoying it?").put("msg", "Rate us")
            .put("custom_button_msg", "Later").put("review_button_msg", "Review").put("review_button_url", "https://store.stub/app")
        val answers = ArrayList<Promotion.PromotionViewResultType?>()
        Promotion.showReview { result, type -> assertTrue(result.isSuccess); answers.add(type) }
        val page = Robolectric.buildActivity(HiveUiActivity::class.java, started()).setup().get()
        until { answers.isNotEmpty() }
        assertEquals("Enjoying it?", page.findViewById<TextView>(R.id.titleTextView).text)
        assertEquals("Later", page.findViewById<TextView>(R.id.leftButton).text)
        page.findViewById<TextView>(R.id.rightButton).performClick()
        assertEquals("https://store.stub/app", started().dataString)
        assertEquals(listOf(Promotion.PromotionViewResultType.OPENED, Promotion.PromotionViewResultType.CLOSED), answers)
        assertTrue(page.isFinishing)
        // The answer reaches the server, which then asks no more.
        until { PromotionRoutes.logs.any { it.optString("action") == "review" } }
        val none: ResultAPI = waitFor { done -> Promotion.showReview { result, _ -> done(result) } }
        assertEquals(ResultAPI.Code.PromotionNoData, none.code)
    }

    private fun banner(pid: Int, menu: String) = JSONObject().put("pid", pid).put("menu", menu).put("type_webview", "news")
        .put("type_camp", "event").put("link", "https://promo.stub/$pid")
        .put("image", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

    @Test
    fun targetMenuListsThatMenusBannersAndClosingAnswersTheBridge() {
        PromotionRoutes.promotions.addAll(listOf(banner(51, "events"), banner(52, "events"), banner(53, "notices")))
        val news = answers { Bridge.hive.HivePromotion.showPromotionTargetMenu("events", it) }
        val page = Robolectric.buildActivity(NewsV2Activity::class.java, started()).setup()
        until { news.isNotEmpty() }
        assertEquals(listOf("success OPENED 0"), news.map { it.text() })
        assertEquals(listOf("events"), NewsV2Activity.bannerLists.keys.toList())
        assertEquals(listOf(51, 52), NewsV2Activity.bannerLists.getValue("events").bannerList.map { it.pid })
        assertEquals(setOf(51, 52), NewsV2Activity.downloadBannerList.keys)
        // Touching a listed banner opens its link.
        val list = page.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        list.getChildAt(0).findViewById<View>(R.id.promotion_news_banner_item_imageView).performClick()
        assertEquals("https://promo.stub/51", started().dataString)
        page.get().onBackPressed()
        page.pause().stop().destroy()
        assertEquals(listOf("success OPENED 0", "success CLOSED 0"), news.map { it.text() })

        // A menu with no banners closes the page at once, and the answer says there is no news.
        val none = answers { Bridge.hive.HivePromotion.showPromotionTargetMenu("prizes", it) }
        val empty = Robolectric.buildActivity(NewsV2Activity::class.java, started()).setup()
        until { empty.get().isFinishing }
        empty.pause().stop().destroy()
        assertEquals(listOf("fail CLOSED ${ResultAPI.Code.PromotionNoData.value}"), none.map { it.text() })
    }
}
