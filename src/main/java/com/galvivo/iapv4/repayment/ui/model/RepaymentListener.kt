package com.galvivo.iapv4.repayment.ui.model

/**
 * Told which refund entry the user tapped to buy back.
 */
fun interface RepaymentListener {
    fun onRepayment(item: RepaymentItem)
}
