package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.NewsLogClickBanner

/**
 * Builds a fresh NewsLogClickBanner on each call; needs a no-argument constructor, or reflection
 * throws.
 */
object NewsLogClickBannerFactory2 : () -> ProtocolRequest {
    override fun invoke() = NewsLogClickBanner::class.java.getDeclaredConstructor().newInstance()
}
