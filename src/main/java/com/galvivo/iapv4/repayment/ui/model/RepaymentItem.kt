/*
 * Holds one refund row; state is a var so sources can change it in place.
 */
package com.galvivo.iapv4.repayment.ui.model

data class RepaymentItem(
    val refundIndex: Int,
    val marketId: Int,
    val marketName: String,
    val marketPid: String,
    val title: String,
    val displayPrice: String,
    val refundTime: String,
    var state: RepaymentState
)
