package com.veldevik.hive

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.iapv4.repayment.R
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.standalone.HiveLifecycle
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.signInGuest
import com.veldevik.Bridge.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.server.IapV4Routes
import stubs.server.StubServer

/** Billing through the bridge. Robolectric has no Play Store: the plain store stand-in sells at its prices and takes no payment. */
@RunWith(RobolectricTestRunner::class)
class HbrwHiveBillingTest {
    @After
    fun stop() = StubServer.stop()

    // The sign-in of an earlier test in this JVM still stands.
    private val signedIn = { result: ResultAPI -> result.isSuccess || result.code == ResultAPI.Code.AuthV4SessionExist }

    private fun call(call: (com.veldevik.SdkBinderCallback) -> Unit): Pair<String, JSONObject> =
        Bridge.await(call).let { (state, json) -> state to JSONObject(json) }

    private fun JSONObject.code() = getJSONObject("result").getInt("code")
    private val billing get() = Bridge.hive.HiveBilling
    private fun connect() = call { billing.connectMarket(it) }

    @Test
    fun billingThroughTheBridgeSellsAtTheStoresPricesAndNeverPays() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        signInGuest(signedIn)
        val (state, json) = connect()
        assertEquals(json.toString(), "success", state)
        assertEquals("[\"GOOGLE_PLAYSTORE\"]", json.getJSONArray("info").toString())
        assertEquals(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, IAPV4.getSelectedMarket())
        val offered = listOf(
            call { billing.getProductInfo(it) } to listOf("com.veldevik.gem_100", "100 Gems", "1200", "₩1,200", "KRW"),
            call { billing.getSubscriptionProductInfo(it) } to listOf("com.veldevik.pass_monthly", "Monthly Pass", "9900", "₩9,900", "KRW"),
        )
        for ((answer, expected) in offered) {
            assertEquals(answer.second.toString(), "success", answer.first)
            val products = answer.second.getJSONObject("info").getJSONArray("products")
            assertEquals(products.toString(), 1, products.length()) // the server's products at the store's prices
            val product = products.getJSONObject(0)
            assertEquals(expected, listOf("marketPid", "title", "price", "displayPrice", "currency").map { product.getString(it) })
        }

        // The store answers unpaid: no receipt, nothing reported to the server.
        val purchases = listOf(
            call { billing.purchase("com.veldevik.gem_100", "payload", it) },
            call { billing.purchaseSubscriptionUpdate("com.veldevik.pass_monthly", null, it) },
        )
        for ((state, json) in purchases) {
            assertEquals(listOf("fail", ResultAPI.Code.IAPV4CancelPayment.value, false), listOf(state, json.code(), json.has("info")))
        }
        assertTrue(IapV4Routes.purchases.isEmpty())

        // Nothing is owned: nothing to restore, and nothing to finish.
        for ((state, json) in listOf(call { billing.restore(it) }, call { billing.restoreSubscription(it) })) {
            assertEquals(listOf("fail", ResultAPI.Code.IAPV4NothingToRestore.value, false), listOf(state, json.code(), json.has("info")))
        }
        val (finished, finish) = call { billing.transactionFinish("com.veldevik.unknown", it) }
        assertEquals(listOf("fail", ResultAPI.Code.IAPV4PlayStoreFinishFail.value, "com.veldevik.unknown"),
            listOf(finished, finish.code(), finish.getJSONObject("info").getString("marketPid")))

        val multi = waitFor<List<ResultAPI>> { done ->
            IAPV4.transactionMultiFinish(arrayListOf("com.veldevik.gem_100", "com.veldevik.unknown"), object : IAPV4.IAPV4TransactionMultiFinishListener {
                override fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>) = done(resultList)
            })
        }
        assertEquals(listOf(ResultAPI.Code.IAPV4PlayStoreFinishFail, ResultAPI.Code.IAPV4PlayStoreFinishFail), multi.map { it.code })

        // A server listing no market with products gives no market to connect.
        val kept = IapV4Routes.products.toList()
        IapV4Routes.products.clear()
        val none = connect().second
        IapV4Routes.products.addAll(kept)
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect.value, none.code())
        assertEquals(0, none.getJSONArray("info").length())
    }

    /** The repayment screen as sign-in opens it for a refunded player (a RefundUser answer). */
    @Test
    fun repaymentListsTheRefundsAndStartsTheGameOnlyWhenAllAreRepaid() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        signInGuest(signedIn)
        listOf("gem_100" to 0, "gem_old" to 0, "pass_monthly" to 1).forEachIndexed { idx, (pid, state) ->
            IapV4Routes.refunds.add(JSONObject().put("refund_idx", idx).put("vid", HiveLifecycle.account.vid).put("market_id", 2)
                .put("market_pid", "com.veldevik.$pid").put("title", pid).put("display_price", "₩1,200").put("state", state))
        }
        val repayment = HiveModuleManager.getHiveModule(Repayment::class.java.name) as Repayment
        var started = 0
        val show = {
            repayment.showRepayment(HiveActivity.recentActivity, HiveLifecycle.account) { started++ }
            val before = ShadowDialog.getLatestDialog()
            poll { ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } }
        }
        val dialog = show()
        assertEquals(IapV4Routes.guideTitle, dialog.findViewById<TextView>(R.id.hive_repayment_title).text.toString())
        val list = dialog.findViewById<RecyclerView>(R.id.hive_repayment_list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val text = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        // What the store sells can be repaid, what it does not cannot; the repaid one is done.
        assertEquals(
            listOf("gem_100" to "₩1,200\nRepay", "gem_old" to "Not available", "pass_monthly" to "Repaid"),
            rows.map { text(it, R.id.hive_repayment_rectangle_2_item_title) to text(it, R.id.hive_repayment_rectangle_2_item_button) }
        )
        val start = dialog.findViewById<TextView>(R.id.hive_repayment_start_game)

        // Buying it back through the store, which answers unpaid, settles nothing.
        rows[0].findViewById<View>(R.id.hive_repayment_rectangle_2_item_button).performClick()
        poll { ShadowLog.getLogs().firstOrNull { "gem_100 not paid" in it.msg } }
        assertEquals(0, IapV4Routes.refunds[0].getInt("state"))
        assertFalse(start.isEnabled)
        start.performClick() // refused while an entry is unpaid
        assertEquals(0, started)

        // Once every entry is repaid, starting the game closes the screen and answers the listener.
        IapV4Routes.refunds.forEach { it.put("state", 1) }
        val settled = show()
        settled.findViewById<TextView>(R.id.hive_repayment_start_game).performClick()
        assertEquals(1, started)
        assertFalse(settled.isShowing)
    }
}
