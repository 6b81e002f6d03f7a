/*
 * Wraps a VideoEnd handler in a function object that forwards each VideoEnd unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.VideoEnd

internal class VideoEndCallbackAdapter(private val callback: (VideoEnd) -> Unit) :
    (VideoEnd) -> Unit {
    override fun invoke(it: VideoEnd) {
        callback(it)
    }
}
