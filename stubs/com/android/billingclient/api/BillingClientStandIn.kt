// Stand-in for billing 7.1.1's BillingClient: a thin wrapper that hands each call on
// to the served client, under the served client's member names. Where no billing service can be bound
// (no Play Store, as under Robolectric), the calls go to PlainStore instead.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.content.Intent

abstract class BillingClientStandIn {
    abstract fun getConnectionState(): Int

    abstract fun endConnection()

    abstract fun isReady(): Boolean

    abstract fun isFeatureSupported(feature: String): BillingResult

    abstract fun startConnection(listener: BillingClientStateListener)

    abstract fun queryProductDetailsAsync(params: QueryProductDetailsParamsStandIn, listener: ProductDetailsResponseListener)

    abstract fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener)

    abstract fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener)

    abstract fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener)

    abstract fun launchBillingFlow(activity: Activity, params: BillingFlowParamsStandIn): BillingResult

    abstract fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: (InAppMessageResult) -> Unit): BillingResult

    /** Hands each call on to the served client. */
    private class Served(private val client: BillingClient) : BillingClientStandIn() {
        override fun getConnectionState(): Int = client.connectionState

        override fun endConnection() = client.endConnection()

        override fun isReady(): Boolean = client.isReady

        override fun isFeatureSupported(feature: String): BillingResult = client.isFeatureSupported(feature)

        override fun startConnection(listener: BillingClientStateListener) {
            client.startConnection(listener)
        }

        override fun queryProductDetailsAsync(params: QueryProductDetailsParamsStandIn, listener: ProductDetailsResponseListener) {
            client.queryProductDetailsAsync(params.params, listener)
        }

        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            client.acknowledgePurchase(params, listener)
        }

        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
            client.consumeAsync(params, listener)
        }

        override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
            client.queryPurchasesAsync(params, listener)
        }

        override fun launchBillingFlow(activity: Activity, params: BillingFlowParamsStandIn): BillingResult = client.launchBillingFlow(activity, params.params)

        override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: (InAppMessageResult) -> Unit): BillingResult =
            client.showInAppMessages(activity, params) { listener(it) }
    }

    class Builder(private val context: Context) {
        private val builder = BillingClient.newBuilder(context)
        private var listener: ((BillingResult, MutableList<Purchase>?) -> Unit)? = null

        fun enablePendingPurchases(params: PendingPurchasesParams): Builder = apply { builder.enablePendingPurchases(params) }

        fun setListener(listener: (BillingResult, MutableList<Purchase>?) -> Unit): Builder = apply {
            this.listener = listener
            builder.setListener { billingResult, purchases -> listener(billingResult, purchases) }
        }

        fun build(): BillingClientStandIn {
            val service = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
            return if (context.packageManager.queryIntentServices(service, 0).isNotEmpty()) Served(builder.build())
            else PlainStore.Client(listener)
        }
    }

    companion object {
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
