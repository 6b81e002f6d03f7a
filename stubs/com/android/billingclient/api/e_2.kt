// Stand-in for the scrambled name of billing 7.1.1's BillingResult: a thin wrapper over the served class.
package com.android.billingclient.api

class e_2(private val result: BillingResult) {
    val responseCode: Int get() = result.responseCode
    val debugMessage: String get() = result.debugMessage

    /** responseCode */
    fun b(): Int = result.responseCode

    /** debugMessage */
    fun a(): String = result.debugMessage

    override fun toString(): String = result.toString()

    class Builder {
        private val builder = BillingResult.newBuilder()

        /** setResponseCode */
        fun c(responseCode: Int): Builder = apply { builder.setResponseCode(responseCode) }

        /** setDebugMessage */
        fun b(debugMessage: String): Builder = apply { builder.setDebugMessage(debugMessage) }

        /** build */
        fun a(): e_2 = e_2(builder.build())
    }

    companion object {
        /** newBuilder */
        fun c(): Builder = Builder()
    }
}
