/*
 * Handles the click-log response for a touched banner. It continues only if the request succeeded
 * with result code 200. It then builds the landing URL, splits it into scheme, host, path and
 * query values, and hands the resulting Scheme to PromotionImpl on the main thread.
 */
package com.galvivo.promotion

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView

class TouchLogCallback(val webViewInfo: PromotionView.WebViewInfo) : (com.galvivo.protocol.promotionv2.NewsLogClickBanner) -> Unit {
    override fun invoke(newsLog: com.galvivo.protocol.promotionv2.NewsLogClickBanner) {
        val tag = "[Promotion::newsLogClick]"
        if (!newsLog.response.isSuccess) {
            LoggerImpl.wL("$tag request failed : " + newsLog.response)
            return
        }
        if (newsLog.response.resultCode != 200) {
            LoggerImpl.wL("$tag response failed : " + newsLog.response)
            return
        }
        var url : String = ""
        if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank()) {
            val stringBuilder = StringBuilder()
            stringBuilder.append(webViewInfo.bannerDetail?.bannerLink)
            if(!newsLog.response.tail.isBlank()) {
                stringBuilder.append("&cid=").append(newsLog.response.id)
                stringBuilder.append("&tid=").append(newsLog.response.tail)
            }
            url = stringBuilder.toString()
        } else {
            url = webViewInfo.bannerDetail?.interworkUrl.toString()
        }

        val landingUrl = Uri.parse(url)
        val schemeInfo = mutableMapOf<String, String>()
        for (queryKey in landingUrl.getQueryParameterNames()) {
            try {
                // Keys whose value comes back null are skipped rather than stored.
                schemeInfo[queryKey] = landingUrl.getQueryParameter(queryKey) ?: continue
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val scheme = landingUrl.scheme
        val domain = landingUrl.host
        val path = landingUrl.path
        val landingUrlString = landingUrl.toString()

        val targetScheme = Scheme(scheme, domain, path, schemeInfo, landingUrlString)
        val mainLooper = Looper.getMainLooper()
        // The scheme is processed on the main thread rather than on the thread delivering the
        // response.
        Handler(mainLooper).post {
            PromotionImpl.processPromotionScheme(targetScheme)
        }
    }
}
