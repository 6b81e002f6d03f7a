package com.galvivo.promotion.ui.customreview

import org.json.JSONObject

/** The custom review prompt the server gives ("review" object of the review call). */
class CustomReview(json: JSONObject) {
    val title: String = json.optString("title")
    val msg: String = json.optString("msg")
    val customButtonMsg: String = json.optString("custom_button_msg")
    val reviewButtonMsg: String = json.optString("review_button_msg")
    val reviewButtonUrl: String = json.optString("review_button_url")
    val imageAlignmentRight: Boolean = json.optString("image_alignment") == "right"
    val portImage: String = json.optString("port_image")
    val landImage: String = json.optString("land_image")
}
