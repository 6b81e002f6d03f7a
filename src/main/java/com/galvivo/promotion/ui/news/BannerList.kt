/*
 * Parses a promotion banner response into Banner objects, each with an optional Badge. Every field
 * is read with an opt getter, so absent keys yield empty strings or zero. The outer init walks the
 * "banner" array and builds one Banner per element. Each class keeps its source JSONObject only to
 * pretty-print it with a four-space indent in toString.
 */
package com.galvivo.promotion.ui.news

import org.json.JSONObject

class BannerList constructor(private val jsonObject: JSONObject) {
    override fun toString(): String {
        return jsonObject.toString(4)
    }

    /**
     * Declared above the init block, so it already exists when init fills it. It stays empty when
     * the response has no banner array.
     */
    var bannerList = arrayListOf<Banner>()

    class Badge(private val jsonObject: JSONObject) {
        var title = ""
        var type = ""
        var startDate = ""
        var endDate = ""
        var startUnixTime: Long = 0
        var endUnixTime: Long = 0
        override fun toString(): String {
            return jsonObject.toString(4)
        }

        init {
            title = jsonObject.optString("title")
            type = jsonObject.optString("type")
            startDate = jsonObject.optString("startDate")
            endDate = jsonObject.optString("endDate")
            // Missing timestamps default to 0.
            startUnixTime = jsonObject.optLong("start_unixtimestamp", 0)
            endUnixTime = jsonObject.optLong("end_unixtimestamp", 0)
        }
    }

    class Banner(private val jsonObject: JSONObject) {
        var pid = 0
        var image = ""
        var link = ""
        var campaignType = ""
        var viewType = ""
        var badge: Badge? = null
        var startUnixTime: Long = 0
        var endUnixTime: Long = 0

        override fun toString(): String {
            return jsonObject.toString(4)
        }

        init {
            pid = jsonObject.optInt("pid")
            image = jsonObject.optString("image")
            link = jsonObject.optString("link")
            startUnixTime = jsonObject.optLong("start_unixtimestamp", 0)
            // A zero start time counts as missing, so even a real 0 under the main key triggers
            // the fallback lookup.
            if (startUnixTime == 0L) {
                // fall back to the alternately spelled key
                startUnixTime = jsonObject.optLong("start_unixtimstamp", 0)
            }
            endUnixTime = jsonObject.optLong("end_unixtimestamp", 0)
            if (endUnixTime == 0L) {
                endUnixTime = jsonObject.optLong("end_unixtimstamp", 0)
            }
            campaignType = jsonObject.optString("type_camp")
            viewType = jsonObject.optString("view_type")
            // badge stays null when the key is absent or its value is not an object.
            jsonObject.optJSONObject("badge")?.let {
                badge = Badge(it)
            }
        }
    }

    init {
        jsonObject.optJSONArray("banner")?.let { jsonArray ->
            for (i in 0 until jsonArray.length()) {
                // getJSONObject throws JSONException for a non-object element, which aborts
                // building the whole list.
                jsonArray.getJSONObject(i).let { jsonObject ->
                    bannerList.add(Banner(jsonObject))
                }
            }
        }
    }
}
