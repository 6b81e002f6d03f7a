package com.galvivo.iapv4.repayment

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.iapv4.repayment.ui.RepaymentItemViewAdapter
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The repayment screen of an account whose purchases were refunded. It lists the server's refund
 * entries; tapping an entry of the connected market buys the product back and has the server
 * settle the entry. The game may start only once every entry is settled, and starting hands back
 * to startGameListener (which signs in again).
 */
class Repayment(private val activity: Activity, private val account: HiveLifecycle.HiveAccount) {
    private val dataSource = RepaymentSource()
    private var adapter: RepaymentItemViewAdapter? = null
    private var startButton: TextView? = null

    fun show(startGameListener: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val refundInfo = runCatching { RepaymentNetwork.refundInfo(account) }
                .onFailure { LoggerImpl.w("[HiveRepayment] refundInfo exception: $it") }
                .getOrNull()
            if (refundInfo?.isSuccess != true) {
                LoggerImpl.w("[HiveRepayment] refundInfo failed: ${refundInfo?.iapV4Result} ${refundInfo?.iapV4ResultMsg}")
            }
            val payablePids = loadPayablePids()
            val selectedMarketId = IAPV4.getSelectedMarket().value
            val list = refundInfo?.refundList
            val items = (0 until (list?.length() ?: 0)).mapNotNull { list?.optJSONObject(it) }.map { json ->
                val marketId = json.optInt("market_id")
                val marketPid = json.optString("market_pid")
                var state = RepaymentState.from(json.optInt("state"))
                // An entry of the connected market that the market does not sell cannot be repaid here.
                if (state == RepaymentState.Require && marketId == selectedMarketId && marketPid !in payablePids) {
                    state = RepaymentState.Impossible
                }
                RepaymentItem(
                    refundIndex = json.optInt("refund_idx"),
                    marketId = marketId,
                    marketName = json.optString("market_name"),
                    marketPid = marketPid,
                    title = json.optString("title"),
                    displayPrice = json.optString("display_price"),
                    refundTime = json.optString("refund_time"),
                    state = state
                )
            }
            dataSource.setTo(
                RepaymentSource(
                    selectedMarketId = selectedMarketId,
                    inquiryUrl = refundInfo?.customerSite ?: "",
                    itemList = items.toMutableList(),
                    guideTitle = refundInfo?.guideTitle ?: "",
                    guideContent = refundInfo?.guideContent ?: ""
                )
            )
            withContext(Dispatchers.Main) { showDialog(startGameListener) }
        }
    }

    /**
     * Connects the market and reads its products; empty when either fails.
     */
    private suspend fun loadPayablePids(): Set<String> = suspendCancellableCoroutine { continuation ->
        IAPV4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
                if (!result.isSuccess) {
                    LoggerImpl.w("[HiveRepayment] marketConnect failed: $result")
                    if (continuation.isActive) continuation.resume(emptySet())
                    return
                }
                IAPV4.getProductInfo(object : IAPV4.IAPV4ProductInfoListener {
                    override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) {
                        if (!result.isSuccess) LoggerImpl.w("[HiveRepayment] getProductInfo failed: $result")
                        if (continuation.isActive) continuation.resume(iapV4ProductList?.map { it.marketPid }?.toSet() ?: emptySet())
                    }
                })
            }
        })
    }

    private fun showDialog(startGameListener: () -> Unit) {
        val dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.hive_repayment)
            setCancelable(false)
        }
        // Gives the item font attribute a value where the activity's theme has none.
        activity.theme.applyStyle(R.style.HiveRepayment, false)
        dialog.findViewById<TextView>(R.id.hive_repayment_title).text = dataSource.guideTitle
        dialog.findViewById<TextView>(R.id.hive_repayment_content).text = dataSource.guideContent
        val itemAdapter = RepaymentItemViewAdapter(activity, dataSource) { item -> repay(item) }
        adapter = itemAdapter
        dialog.findViewById<RecyclerView>(R.id.hive_repayment_list).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = itemAdapter
        }
        startButton = dialog.findViewById<TextView>(R.id.hive_repayment_start_game).apply {
            setOnClickListener {
                if (dataSource.isFullComplete()) {
                    dialog.dismiss()
                    startGameListener()
                }
            }
        }
        updateStartButton()
        dialog.show()
    }

    private fun updateStartButton() {
        startButton?.isEnabled = dataSource.isFullComplete()
    }

    /**
     * Buys the entry's product; only a paid purchase that the server accepts for the entry settles
     * it, and only then is the store transaction finished.
     */
    private fun repay(item: RepaymentItem) {
        if (item.state != RepaymentState.Require) return
        LoggerImpl.i("[HiveRepayment] repay ${item.refundIndex}: ${item.marketPid}")
        IAPV4.voidPurchase(item.marketPid, null, item.refundIndex, object : IAPV4.IAPV4PurchaseListener {
            override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
                if (!result.isSuccess || iapV4Receipt == null) {
                    LoggerImpl.w("[HiveRepayment] purchase of ${item.marketPid} not paid: $result")
                    return
                }
                CoroutineScope(Dispatchers.IO).launch {
                    val verify = runCatching { RepaymentNetwork.verifyRepayment(account, item, iapV4Receipt) }.getOrNull()
                    val repaid = verify?.isSuccess == true
                    if (repaid) {
                        dataSource.changeItemState(item, RepaymentState.Complete)
                    } else {
                        LoggerImpl.w("[HiveRepayment] verifyRepayment ${item.refundIndex} failed: ${verify?.iapV4VerifyResult} ${verify?.iapV4VerifyResultMsg}")
                    }
                    withContext(Dispatchers.Main) {
                        if (repaid) {
                            IAPV4.voidTransactionFinish(item.marketPid, object : IAPV4.IAPV4TransactionFinishListener {
                                override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
                                    LoggerImpl.i("[HiveRepayment] transactionFinish $marketPid: $result")
                                }
                            })
                        }
                        adapter?.notifyDataSetChanged()
                        updateStartButton()
                    }
                }
            }
        })
    }
}
