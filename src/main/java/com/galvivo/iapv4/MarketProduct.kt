/*
 * Holds one product's market id, price, currency, title, description and optional receipt;
 * subclasses define its JSON form.
 */
package com.galvivo.iapv4

import org.json.JSONException
import org.json.JSONObject

abstract class MarketProduct{
    var marketPid: String = ""
    var marketPrice: Double = 0.0
    var marketCurrency: String = ""
    var marketTitle: String = ""
    var marketDescription: String = ""
    var receipt: String? = null

    @Throws(JSONException::class)
    abstract fun toJSONObject(): JSONObject
}
