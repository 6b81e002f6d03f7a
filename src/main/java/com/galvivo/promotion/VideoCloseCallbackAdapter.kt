/*
 * Wraps a VideoClose handler in a function object that forwards each VideoClose unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.VideoClose

internal class VideoCloseCallbackAdapter(private val callback: (VideoClose) -> Unit) :
    (VideoClose) -> Unit {
    override fun invoke(it: VideoClose) {
        callback(it)
    }
}
