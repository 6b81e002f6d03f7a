/*
 * Builds the IAP v4 product request. The init adds the market product list key to the JSON body,
 * toCoreRequest sets the product URL and then lets the parent finish the request, and toResponse
 * wraps the reply in a ProductResponse.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Product : IapV4() {
    init {
        jsonBody.put(HiveKeys.KEY_market_product_list)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.product
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProductResponse(coreResponse)
    }

    /**
     * Assigned only in toResponse, so reading it before a reply arrives throws.
     */
    lateinit var response: ProductResponse
        private set

    class ProductResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {

    }
}
