package com.galvivo.ui.common.model

/**
 * Told once when a HiveUi's view goes away.
 */
fun interface OnClosedListener {
    fun onClosed()
}
