package com.veldevik.hive

import com.galvivo.AuthV4
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.veldevik.Bridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.server.IapV4Routes
import stubs.server.StubServer

/** Billing through the bridge. Robolectric has no Play Store, so every store step fails and nothing may be paid for. */
@RunWith(RobolectricTestRunner::class)
class HbrwHiveBillingTest {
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

    private fun signInGuest() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        val setup: ResultAPI = await { done ->
            AuthV4.setup(object : AuthV4.AuthV4SetupListener {
                override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) =
                    done(result)
            })
        }
        assertTrue(setup.toString(), setup.isSuccess)
        val signIn: ResultAPI = await { done -> AuthV4.signIn(AuthV4.ProviderType.GUEST) { result, _ -> done(result) } }
        assertTrue(signIn.toString(), signIn.isSuccess)
    }

    /** Runs a bridge call and returns its answer: "fail"/"success" and the parsed JSON. */
    private fun call(call: (com.veldevik.SdkBinderCallback) -> Unit): Pair<String, JSONObject> =
        Bridge.await(call).let { (state, json) -> state to JSONObject(json) }

    private fun JSONObject.code() = getJSONObject("result").getInt("code")

    private val billing get() = Bridge.hive.HiveBilling

    private fun connect() = call { billing.connectMarket(it) }

    @Test
    fun billingThroughTheBridgeWithoutAStoreNeverPays() {
        signInGuest()
        // Before a market is connected, calls are refused.
        assertEquals(ResultAPI.Code.IAPV4NotInitialized.value, call { billing.getProductInfo(it) }.second.code())

        val (state, json) = connect()
        assertEquals("fail", state)
        assertEquals(ResultAPI.Code.IAPV4PlayStoreSetupFail.value, json.code())
        assertEquals("[\"GOOGLE_PLAYSTORE\"]", json.getJSONArray("info").toString())
        assertEquals(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, IAPV4.getSelectedMarket())

        // The stand-in now leaves the pid lists out (the dates match); the cached ones still reach the store.
        assertEquals(ResultAPI.Code.IAPV4PlayStoreSetupFail.value, connect().second.code())

        // Without a store: no products, and a purchase fails with no receipt and is never reported.
        for (products in listOf(call { billing.getProductInfo(it) }, call { billing.getSubscriptionProductInfo(it) })) {
            assertEquals("fail", products.first)
            assertEquals(ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail.value, products.second.code())
            assertEquals(0, products.second.getJSONObject("info").getJSONArray("products").length())
        }
        val purchases = listOf(
            call { billing.purchase("com.veldevik.gem_100", "payload", it) },
            call { billing.purchaseSubscriptionUpdate("com.veldevik.pass_monthly", null, it) },
        )
        for ((state, json) in purchases) {
            assertEquals("fail", state)
            assertEquals(ResultAPI.Code.IAPV4EmptyParamMarketPID.value, json.code())
            assertFalse(json.toString(), json.has("info"))
        }
        assertTrue(IapV4Routes.purchases.isEmpty())

        // Without a store: restore fails, and finishing an unknown product id gives its error.
        for ((state, json) in listOf(call { billing.restore(it) }, call { billing.restoreSubscription(it) })) {
            assertEquals("fail", state)
            assertEquals(ResultAPI.Code.IAPV4FailToRestore.value, json.code())
            assertFalse(json.has("info"))
        }
        val finish = call { billing.transactionFinish("com.veldevik.unknown", it) }
        assertEquals("fail", finish.first)
        assertEquals(ResultAPI.Code.IAPV4PlayStoreFinishFail.value, finish.second.code())
        assertEquals("com.veldevik.unknown", finish.second.getJSONObject("info").getString("marketPid"))

        val multi = { pids: ArrayList<String> ->
            await<List<ResultAPI>> { done ->
                IAPV4.transactionMultiFinish(pids, object : IAPV4.IAPV4TransactionMultiFinishListener {
                    override fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>) = done(resultList)
                })
            }
        }
        assertEquals(
            listOf(ResultAPI.Code.IAPV4PlayStoreFinishFail, ResultAPI.Code.IAPV4PlayStoreFinishFail),
            multi(arrayListOf("com.veldevik.gem_100", "com.veldevik.unknown")).map { it.code }
        )
        assertEquals(listOf(ResultAPI.Code.IAPV4EmptyParamMarketPID), multi(arrayListOf()).map { it.code })

        // A server listing no market with products gives no market to connect.
        IapV4Routes.products.clear()
        val none = connect().second
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect.value, none.code())
        assertEquals(0, none.getJSONArray("info").length())
    }
}
