/*
 * Creates a new Banner protocol request on every call through its no-argument constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.Banner

object BannerRequestFactory : () -> ProtocolRequest {
    override fun invoke() = Banner::class.java.getDeclaredConstructor().newInstance()
}
