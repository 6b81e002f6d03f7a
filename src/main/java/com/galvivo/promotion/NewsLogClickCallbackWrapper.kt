/*
 * Passes each NewsLogClickBanner reply it receives, unchanged, to the wrapped callback function.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.NewsLogClickBanner

class NewsLogClickCallbackWrapper(private val callback: (NewsLogClickBanner) -> Unit) : (NewsLogClickBanner) -> Unit {
    override fun invoke(it: NewsLogClickBanner) {
        callback.invoke(it)
    }
}
