/*
 * Passes each Badge it receives, unchanged, to the wrapped callback.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Badge

class BadgeCallbackWrapper(private val callback: (Badge) -> Unit) : (Badge) -> Unit {
    override fun invoke(it: Badge) {
        callback.invoke(it)
    }
}
