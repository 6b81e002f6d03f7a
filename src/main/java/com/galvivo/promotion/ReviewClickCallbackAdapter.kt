/*
 * Wraps a ReviewClick handler in a function object that forwards each ReviewClick unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.ReviewClick

internal class ReviewClickCallbackAdapter(private val callback: (ReviewClick) -> Unit) :
    (ReviewClick) -> Unit {
    override fun invoke(it: ReviewClick) {
        callback(it)
    }
}
