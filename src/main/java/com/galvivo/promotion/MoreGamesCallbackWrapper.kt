/*
 * Passes each MoreGames reply it receives, unchanged, to the wrapped callback.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.MoreGames

class MoreGamesCallbackWrapper(private val callback: (MoreGames) -> Unit) : (MoreGames) -> Unit {
    override fun invoke(it: MoreGames) {
        callback.invoke(it)
    }
}
