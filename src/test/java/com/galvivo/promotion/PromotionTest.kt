package com.galvivo.promotion

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.veldevik.Bridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    @Before
    fun signIn() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        val setup: ResultAPI = await { done ->
            AuthV4.setup(object : AuthV4.AuthV4SetupListener {
                override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) = done(result)
            })
        }
        assertTrue(setup.toString(), setup.isSuccess)
        val signIn: ResultAPI = await { done -> AuthV4.signIn(AuthV4.ProviderType.GUEST) { result, _ -> done(result) } }
        // The session outlives a test method: a later method finds the guest already signed in.
        assertTrue(signIn.toString(), signIn.isSuccess || signIn.code == ResultAPI.Code.AuthV4SessionExist)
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
        val (state, json) = Bridge.await { Bridge.hive.HivePromotion.getAppInvitationData(it) }
        assertEquals(json, "success", state)
        val link = JSONObject(json).getJSONObject("info").getString("inviteCommonLink")
        assertTrue(json, link.startsWith(PromotionRoutes.inviteBase) && link.contains("code="))

        // A player who came by nobody's invitation has no sender.
        val (senderState, senderJson) = Bridge.await { Bridge.hive.HivePromotion.getAppInvitationSenderInfo(it) }
        assertEquals(senderJson, "success", senderState)
        assertEquals(senderJson, "", JSONObject(senderJson).optJSONObject("info")?.optString("senderVid") ?: "")
    }
}
