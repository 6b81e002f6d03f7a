/*
 * Creates a new BannerList request on every call by reflection through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.promotionv2.newsv2.BannerList

object BannerListRequestFactory : () -> ProtocolRequest {
    override fun invoke() = BannerList::class.java.getDeclaredConstructor().newInstance()
}
