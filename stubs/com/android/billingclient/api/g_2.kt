// Stand-in for the scrambled name of billing 7.1.1's PendingPurchasesParams: a thin wrapper over the served class.
package com.android.billingclient.api

class g_2(val params: PendingPurchasesParams) {
    class Builder {
        private val builder = PendingPurchasesParams.newBuilder()

        /** enableOneTimeProducts */
        fun b(): Builder = apply { builder.enableOneTimeProducts() }

        /** build */
        fun a(): g_2 = g_2(builder.build())
    }

    companion object {
        /** newBuilder */
        fun c(): Builder = Builder()
    }
}
