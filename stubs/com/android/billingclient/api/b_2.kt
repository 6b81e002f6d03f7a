// Stand-in for the scrambled name of billing 7.1.1's BillingClient: a thin wrapper that hands each call on
// to the served client. Where no billing service can be bound
// (no Play Store, as under Robolectric), the calls go to PlainStore instead.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import e.a_2 as AcknowledgeParams
import e.b_2 as AcknowledgeListener
import e.d_2 as StateListener
import e.e_2 as ConsumeParams2
import e.f_2 as ConsumeListener
import e.h_2 as MessageResult
import e.i_2 as ProductDetailsListener
import e.k_2 as PurchasesListener
import e.m_2 as PurchasesParams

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
    abstract fun l(listener: StateListener)

    /** queryProductDetailsAsync */
    abstract fun i(params: i_2, listener: ProductDetailsListener)

    /** acknowledgePurchase */
    abstract fun a(params: AcknowledgeParams, listener: AcknowledgeListener)

    /** consumeAsync */
    abstract fun b(params: ConsumeParams2, listener: ConsumeListener)

    /** queryPurchasesAsync */
    abstract fun j(params: PurchasesParams, listener: PurchasesListener)

    /** launchBillingFlow */
    abstract fun g(activity: Activity, params: d_2): BillingResult

    /** showInAppMessages */
    abstract fun k(activity: Activity, params: f_2, listener: (MessageResult) -> Unit): BillingResult

    /** Hands each call on to the served client. */
    private class Served(private val client: BillingClient) : b_2() {
        override fun d(): Int = client.connectionState

        override fun c() = client.endConnection()

        override fun f(): Boolean = client.isReady

        override fun e(feature: String): BillingResult = client.isFeatureSupported(feature)

        override fun l(listener: StateListener) {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() = listener.onBillingServiceDisconnected()

                override fun onBillingSetupFinished(billingResult: BillingResult) =
                    listener.onBillingSetupFinished(billingResult)
            })
        }

        override fun i(params: i_2, listener: ProductDetailsListener) {
            client.queryProductDetailsAsync(params.params) { billingResult, productDetailsList ->
                listener.onProductDetailsResponse(billingResult, productDetailsList)
            }
        }

        override fun a(params: AcknowledgeParams, listener: AcknowledgeListener) {
            client.acknowledgePurchase(params.params) { billingResult ->
                listener.onAcknowledgePurchaseResponse(billingResult)
            }
        }

        override fun b(params: ConsumeParams2, listener: ConsumeListener) {
            client.consumeAsync(params.params) { billingResult, purchaseToken ->
                listener.onConsumeResponse(billingResult, purchaseToken)
            }
        }

        override fun j(params: PurchasesParams, listener: PurchasesListener) {
            client.queryPurchasesAsync(params.params) { billingResult, purchasesList ->
                listener.onQueryPurchasesResponse(billingResult, purchasesList)
            }
        }

        override fun g(activity: Activity, params: d_2): BillingResult = client.launchBillingFlow(activity, params.params)

        override fun k(activity: Activity, params: f_2, listener: (MessageResult) -> Unit): BillingResult =
            client.showInAppMessages(activity, params.params) { listener(MessageResult(it)) }
    }

    class Builder(private val context: Context) {
        private val builder = BillingClient.newBuilder(context)
        private var listener: ((BillingResult, MutableList<Purchase>?) -> Unit)? = null

        /** enablePendingPurchases */
        fun b(params: g_2): Builder = apply { builder.enablePendingPurchases(params.params) }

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
