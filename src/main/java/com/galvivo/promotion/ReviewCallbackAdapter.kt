/*
 * Wraps a Review handler in a function object that forwards each Review unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Review

internal class ReviewCallbackAdapter(private val callback: (Review) -> Unit) :
    (Review) -> Unit {
    override fun invoke(it: Review) {
        callback(it)
    }
}
