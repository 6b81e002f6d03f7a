// Stand-in for the scrambled name of billing 7.1.1's BillingClient: a thin wrapper that hands each call on
// to the served client and wraps its BillingResult answers in e_2.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import e.a_2 as AcknowledgeParams
import e.b_2 as AcknowledgeListener
import e.d_2 as StateListener
import e.e_2 as ConsumeParams2
import e.f_2 as ConsumeListener
import e.h_2 as MessageResult
import e.i_2 as ProductDetailsListener
import e.k_2 as PurchasesListener
import e.m_2 as PurchasesParams

class b_2 private constructor(private val client: BillingClient) {
    /** getConnectionState */
    fun d(): Int = client.connectionState

    /** endConnection */
    fun c() = client.endConnection()

    /** isReady */
    fun f(): Boolean = client.isReady

    /** isFeatureSupported */
    fun e(feature: String): e_2 = e_2(client.isFeatureSupported(feature))

    /** startConnection */
    fun l(listener: StateListener) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() = listener.onBillingServiceDisconnected()

            override fun onBillingSetupFinished(billingResult: BillingResult) =
                listener.onBillingSetupFinished(e_2(billingResult))
        })
    }

    /** queryProductDetailsAsync */
    fun i(params: i_2, listener: ProductDetailsListener) {
        client.queryProductDetailsAsync(params.params) { billingResult, productDetailsList ->
            listener.onProductDetailsResponse(e_2(billingResult), productDetailsList)
        }
    }

    /** acknowledgePurchase */
    fun a(params: AcknowledgeParams, listener: AcknowledgeListener) {
        client.acknowledgePurchase(params.params) { billingResult ->
            listener.onAcknowledgePurchaseResponse(e_2(billingResult))
        }
    }

    /** consumeAsync */
    fun b(params: ConsumeParams2, listener: ConsumeListener) {
        client.consumeAsync(params.params) { billingResult, purchaseToken ->
            listener.onConsumeResponse(e_2(billingResult), purchaseToken)
        }
    }

    /** queryPurchasesAsync */
    fun j(params: PurchasesParams, listener: PurchasesListener) {
        client.queryPurchasesAsync(params.params) { billingResult, purchasesList ->
            listener.onQueryPurchasesResponse(e_2(billingResult), purchasesList)
        }
    }

    /** launchBillingFlow */
    fun g(activity: Activity, params: d_2): e_2 = e_2(client.launchBillingFlow(activity, params.params))

    /** showInAppMessages */
    fun k(activity: Activity, params: f_2, listener: (MessageResult) -> Unit): e_2 =
        e_2(client.showInAppMessages(activity, params.params) { listener(MessageResult(it)) })

    class Builder(context: Context) {
        private val builder = BillingClient.newBuilder(context)

        /** enablePendingPurchases */
        fun b(params: g_2): Builder = apply { builder.enablePendingPurchases(params.params) }

        /** setListener */
        fun c(listener: (e_2, MutableList<Purchase>?) -> Unit): Builder = apply {
            builder.setListener { billingResult, purchases -> listener(e_2(billingResult), purchases) }
        }

        /** build */
        fun a(): b_2 = b_2(builder.build())
    }

    companion object {
        /** newBuilder */
        fun h(context: Context): Builder = Builder(context)
    }
}
