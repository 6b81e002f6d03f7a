/*
 * Turns a Banner reply into Promotion.PromotionBanner objects and passes both the reply and that
 * list to the callback.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.protocol.promotionv2.Banner

internal class BannerResultMapper(private val callback: (Banner, List<Promotion.PromotionBanner>) -> Unit) : (Banner) -> Unit {
    override fun invoke(it: Banner) {
        val promotionBanners = mutableListOf<Promotion.PromotionBanner>()

        // The list stays empty when the response failed or has no banner array, so the callback
        // still runs.
        if (it.response.isSuccess) {
            val promotionBannerJsonArray = it.response.bannerJsonArray
            if (promotionBannerJsonArray != null) {
                for (i in 0 until promotionBannerJsonArray.length()) {
                    // Entries that are not JSON objects give null from optJSONObject and are
                    // skipped.
                    promotionBannerJsonArray.optJSONObject(i)?.let { jsonObject -> promotionBanners.add(Promotion.PromotionBanner(jsonObject)) }
                }
            }
        }

        callback.invoke(it, promotionBanners)
    }
}
