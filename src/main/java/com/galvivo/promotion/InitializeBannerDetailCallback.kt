/*
 * Handles the banner detail init response. On failure it only logs. On success it passes the image
 * list to disk caching with logging. It also records each activated cross pid, with its open
 * count, as a JSON array string in persistent properties.
 */
package com.galvivo.promotion

import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

object InitializeBannerDetailCallback: (com.galvivo.protocol.promotionv2.Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: com.galvivo.protocol.promotionv2.Init, requestId: Int, newWebViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        val LOG_TAG = "[Promotion::initialize]"

        if (init.response.isFailure) {
            LoggerImpl.wL("$LOG_TAG promotion banner detail request failed : " + init.response)
            LoggerImpl.wR("$LOG_TAG promotion banner detail request failed")
            return
        }


        LoggerImpl.i("$LOG_TAG promotion banner detail success")
        init.response.imageList?.let {
            PromotionImpl.loadImageOnDiskCacheAndSendLog(it)
        }
        init.response.activateCrossPidList?.let { activateCrossPidList ->
            val pidOpenInfoJson = JSONArray()
            for (i in 0 until activateCrossPidList.length()) {
                val pid = activateCrossPidList.optString(i)
                // Empty pids are skipped entirely and never reach the stored list.
                if (pid.isNotEmpty()) {
                    var countString = PromotionDialog.getPidOpenCountString(pid)

                    try {
                        val json = JSONObject()
                        json.put("pid", pid)
                        // A missing count is stored as "0"; for example pid "a" with an empty
                        // count string becomes {"pid":"a","count":"0"}.
                        json.put("count", countString.ifEmpty { "0" })
                        pidOpenInfoJson.put(json)
                    } catch (e: Exception) {}
                }
            }
            // The whole stored list is replaced on each successful response, then written to
            // storage.
            Property.INSTANCE.setValue("promotion.pid_open_info", pidOpenInfoJson.toString())
            Property.INSTANCE.writeProperties()
        }
    }
}
