/*
 * Passes each MoreGamesClick reply it receives, unchanged, to the wrapped callback function.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.MoreGamesClick

class MoreGamesClickCallbackWrapper(private val callback: (MoreGamesClick) -> Unit) : (MoreGamesClick) -> Unit {
    override fun invoke(it: MoreGamesClick) {
        callback.invoke(it)
    }
}
