// Stand-in for the scrambled name of billing 7.1.1's InAppMessageParams: a thin wrapper over the served class.
package com.android.billingclient.api

class f_2(val params: InAppMessageParams) {
    class Builder {
        private val builder = InAppMessageParams.newBuilder()

        /** addInAppMessageCategoryToShow */
        fun a(categoryId: Int): Builder = apply { builder.addInAppMessageCategoryToShow(categoryId) }

        /** build */
        fun b(): f_2 = f_2(builder.build())
    }

    companion object {
        /** newBuilder */
        fun a(): Builder = Builder()
    }
}
