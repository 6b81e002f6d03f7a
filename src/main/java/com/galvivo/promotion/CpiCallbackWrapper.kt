/*
 * Passes each Cpi reply it receives, unchanged, to the wrapped callback.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Cpi

class CpiCallbackWrapper(private val callback: (Cpi) -> Unit) : (Cpi) -> Unit {
    override fun invoke(it: Cpi) {
        callback.invoke(it)
    }
}
