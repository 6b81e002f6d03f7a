/*
 * Creates a new NewsLogOpenBanner request on every call through its no-argument constructor, by
 * reflection.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.NewsLogOpenBanner

object NewsLogOpenRequestFactory : () -> ProtocolRequest {
    override fun invoke() = NewsLogOpenBanner::class.java.getDeclaredConstructor().newInstance()
}
