package com.galvivo.promotion

import android.content.Intent
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.core.StringUtil
import com.galvivo.standalone.HiveLifecycle
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.veldevik.Bridge
import com.veldevik.Bridge.signInGuest
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.PromotionRoutes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    @After
    fun stop() {
        PromotionRoutes.promotions.clear()
        StubServer.stop()
    }

    @Before
    fun signIn() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        // The session outlives a test method: a later method finds the guest already signed in.
        signInGuest { it.isSuccess || it.code == ResultAPI.Code.AuthV4SessionExist }
    }

    private fun promotion(pid: Int, kind: String, menu: String) = JSONObject().put("pid", pid).put("url", "https://promo.stub/$pid")
        .put("type_webview", kind).put("type_camp", "event").put("state", "ok").put("menu", menu)

    @Test
    fun badgeInfoComesFromTheStandInsPromotionsThroughTheBridge() {
        val (none, emptyJson) = Bridge.await { Bridge.hive.HivePromotion.getBadgeInfo(it) }
        assertEquals(emptyJson, "success", none)
        assertTrue(emptyJson, JSONObject(emptyJson).optJSONArray("info")?.length() ?: 0 == 0)

        PromotionRoutes.promotions.add(promotion(11, "news", "events"))
        PromotionRoutes.promotions.add(promotion(12, "notice", "").put("badge_type", "3"))
        val (state, json) = Bridge.await { Bridge.hive.HivePromotion.getBadgeInfo(it) }
        assertEquals(json, "success", state)
        val badges = JSONObject(json).getJSONArray("info")
        val byTarget = (0 until badges.length()).associate { badges.getJSONObject(it).let { b -> b.getString("target") to b } }
        assertEquals(setOf("news", "notice"), byTarget.keys)
        assertEquals("events", byTarget.getValue("news").getString("contentsKey"))
        assertEquals("new", byTarget.getValue("news").getString("badgeType"))
        assertEquals("3", byTarget.getValue("notice").getString("badgeType"))
    }

    @Test
    fun appInvitationDataAndSenderInfoComeFromTheStandIn() {
        PromotionRoutes.eachCampaigns.put(JSONObject().put("campaign_id", "c1").put("title", "Invite 3").put("limit", 3))
        val (state, json) = Bridge.await { Bridge.hive.HivePromotion.getAppInvitationData(it) }
        assertEquals(json, "success", state)
        // Each campaign comes back as an object of its own.
        assertEquals(json, "c1", JSONObject(json).getJSONObject("info").getJSONArray("eachCampaignList").getJSONObject(0).getString("campaignId"))
        val link = JSONObject(json).getJSONObject("info").getString("inviteCommonLink")
        assertTrue(json, link.startsWith(PromotionRoutes.inviteBase) && link.contains("code="))
        // The QR image (PNG, hex) holds the same link.
        val image = ImageIO.read(ByteArrayInputStream(StringUtil.toHexByteArray(JSONObject(json).getJSONObject("info").getString("qrcode"))))
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))).text)

        // A player who came by nobody's invitation has no sender.
        val (senderState, senderJson) = Bridge.await { Bridge.hive.HivePromotion.getAppInvitationSenderInfo(it) }
        assertEquals(senderJson, "success", senderState)
        assertEquals(senderJson, "", JSONObject(senderJson).optJSONObject("info")?.optString("senderVid") ?: "")
    }

    @Test
    fun engagementUriReachesTheBridgeCallbackOnceReadyAndOncePerRegistration() {
        val hive = Bridge.hive.HivePromotion
        hive.registerPromotionHandler() // as the bridge's setup does once signed in
        val answers = ArrayList<Pair<String, JSONObject>>()
        hive.registerEngagementCallback { state, json -> answers.add(state to JSONObject(json)) }
        hive.setEngagementReady(false)
        assertTrue(Promotion.processURI("galvivo://game/promotioncoupon?coupon=GIFT1"))
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        assertTrue("kept until ready: $answers", answers.isEmpty())
        hive.setEngagementReady(true)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("coupon"), answers.map { it.first })
        assertEquals("GIFT1", answers[0].second.getJSONObject("info").getString("coupon"))

        // The callback is used up: a later event reaches the game only after registering again.
        assertTrue(Promotion.processURI("galvivo://game/dailyreward?day=3"))
        ShadowLooper.idleMainLooper()
        assertEquals(1, answers.size)
        hive.registerEngagementCallback { state, json -> answers.add(state to JSONObject(json)) }
        assertTrue(Promotion.processURI("galvivo://game/dailyreward?day=4"))
        ShadowLooper.idleMainLooper()
        assertEquals("event", answers[1].first)
        assertEquals("dailyreward", answers[1].second.getJSONObject("info").getString("api"))
        assertEquals("4", answers[1].second.getJSONObject("info").getString("day"))
    }

    @Test
    fun aLinkHandedToHiveLifecycleReachesTheBridgesEngagementCallback() {
        val hive = Bridge.hive.HivePromotion
        hive.registerPromotionHandler()
        val answers = ArrayList<Pair<String, JSONObject>>()
        hive.registerEngagementCallback { state, json -> answers.add(state to JSONObject(json)) }
        hive.setEngagementReady(true)
        assertTrue(HiveLifecycle.onProcessUri("galvivo://game/promotioncoupon?coupon=GIFT2"))
        ShadowLooper.idleMainLooper()
        assertEquals("coupon", answers.single().first)
        assertEquals("GIFT2", answers.single().second.getJSONObject("info").getString("coupon"))
    }

    @Test
    fun updatePromotionDataKeepsTheStandInsOfferwallState() {
        assertEquals(Promotion.OfferwallState.UNKNOWN, Promotion.offerwallState)
        PromotionRoutes.promotions.add(promotion(41, "offerwall", "").put("state", "enabled"))
        Bridge.hive.HivePromotion.updatePromotionData()
        val deadline = System.currentTimeMillis() + 15_000
        while (Promotion.offerwallState != Promotion.OfferwallState.ENABLED && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(Promotion.OfferwallState.ENABLED, Promotion.offerwallState)
    }

    @Test
    fun uaShareHandsTheInvitationToTheShareSheet() {
        val (state, json) = Bridge.await { Bridge.hive.HivePromotion.showUAShare("Join me", "https://invite.stub/x", it) }
        assertEquals(json, "success", state)
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Join me\nhttps://invite.stub/x", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        val (nullState, _) = Bridge.await { Bridge.hive.HivePromotion.showUAShare(null, "https://invite.stub/x", it) }
        assertEquals("fail", nullState)
    }
}
