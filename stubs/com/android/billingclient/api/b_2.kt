// Stand-in for the scrambled name of billing 7.1.1's BillingClient: a thin wrapper that hands each call on
// to the served client. Where no billing service can be bound
// (no Play Store, as under Robolectric), the calls go to PlainStore instead.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.content.Intent

abstract class b_2 {
    /** getConnectionState */
    abstract fun d(): Int

    /** endConnection */
    abstract fun c()

    /** isReady */
    abstract fun f(): Boolean

    /** isFeatureSupported */
    abstract fun e(feature: String): BillingResult

    /** startConnection */
    abstract fun l(listener: BillingClientStateListener)

    /** queryProductDetailsAsync */
    abstract fun i(params: i_2, listener: ProductDetailsResponseListener)

    /** acknowledgePurchase */
    abstract fun a(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener)

    /** consumeAsync */
    abstract fun b(params: ConsumeParams, listener: ConsumeResponseListener)

    /** queryPurchasesAsync */
    abstract fun j(params: QueryPurchasesParams, listener: PurchasesResponseListener)

    /** launchBillingFlow */
    abstract fun g(activity: Activity, params: d_2): BillingResult

    /** showInAppMessages */
    abstract fun k(activity: Activity, params: InAppMessageParams, listener: (InAppMessageResult) -> Unit): BillingResult

    /** Hands each call on to the served client. */
    private class Served(private val client: BillingClient) : b_2() {
        override fun d(): Int = client.connectionState

        override fun c() = client.endConnection()

        override fun f(): Boolean = client.isReady

        override fun e(feature: String): BillingResult = client.isFeatureSupported(feature)

        override fun l(listener: BillingClientStateListener) {
            client.startConnection(listener)
        }

        override fun i(params: i_2, listener: ProductDetailsResponseListener) {
            client.queryProductDetailsAsync(params.params, listener)
        }

        override fun a(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            client.acknowledgePurchase(params, listener)
        }

        override fun b(params: ConsumeParams, listener: ConsumeResponseListener) {
            client.consumeAsync(params, listener)
        }

        override fun j(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
            client.queryPurchasesAsync(params, listener)
        }

        override fun g(activity: Activity, params: d_2): BillingResult = client.launchBillingFlow(activity, params.params)

        override fun k(activity: Activity, params: InAppMessageParams, listener: (InAppMessageResult) -> Unit): BillingResult =
            client.showInAppMessages(activity, params) { listener(it) }
    }

    class Builder(private val context: Context) {
        private val builder = BillingClient.newBuilder(context)
        private var listener: ((BillingResult, MutableList<Purchase>?) -> Unit)? = null

        /** enablePendingPurchases */
        fun b(params: PendingPurchasesParams): Builder = apply { builder.enablePendingPurchases(params) }

        /** setListener */
        fun c(listener: (BillingResult, MutableList<Purchase>?) -> Unit): Builder = apply {
            this.listener = listener
            builder.setListener { billingResult, purchases -> listener(billingResult, purchases) }
        }

        /** build */
        fun a(): b_2 {
            val service = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
            return if (context.packageManager.queryIntentServices(service, 0).isNotEmpty()) Served(builder.build())
            else PlainStore.Client(listener)
        }
    }

    companion object {
        /** newBuilder */
        fun h(context: Context): Builder = Builder(context)
    }
}
