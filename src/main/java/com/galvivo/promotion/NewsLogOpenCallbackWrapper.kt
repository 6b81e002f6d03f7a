/*
 * Passes each NewsLogOpenBanner reply it receives, unchanged, to the wrapped callback function.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.NewsLogOpenBanner

class NewsLogOpenCallbackWrapper(private val callback: (NewsLogOpenBanner) -> Unit) : (NewsLogOpenBanner) -> Unit {
    override fun invoke(it: NewsLogOpenBanner) {
        callback.invoke(it)
    }
}
