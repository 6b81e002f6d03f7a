package com.galvivo.iapv4.repayment.ui.model

/**
 * Where a refund entry stands: still to be bought back, bought back, or not on sale in this
 * market (the server's "state" 0, 1 and 2).
 */
enum class RepaymentState(val value: Int) {
    Require(0),
    Complete(1),
    Impossible(2);

    companion object {
        fun from(value: Int): RepaymentState = entries.firstOrNull { it.value == value } ?: Require
    }
}
