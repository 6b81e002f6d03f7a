/*
 * Builds WebViewInfo entries from an Init reply and passes them to the callback with the response
 * count.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Init

internal class InitResultMapper(private val callback: (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit) : (Init) -> Unit {
    override fun invoke(it: Init) {
        val webViewInfos = ArrayList<PromotionNetwork.WebViewInfo>()
        // The success flag is not read here: any array present is parsed, and a null array leaves
        // the list empty.
        it.response.webViewInfoJsonArray?.let { webViewInfoJsonArray ->
            for (i in 0 until webViewInfoJsonArray.length()) {
                // Entries that are not JSON objects are skipped.
                webViewInfoJsonArray.optJSONObject(i)?.let { jsonObject ->
                    webViewInfos.add(PromotionNetwork.WebViewInfo(jsonObject))
                }
            }
        }
        callback(it, it.response.count, webViewInfos)
    }
}
