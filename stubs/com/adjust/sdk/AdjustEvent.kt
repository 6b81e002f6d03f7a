// Stand-in for the Adjust SDK's event (com.adjust.sdk.AdjustEvent), which no registry here serves.
package com.adjust.sdk

class AdjustEvent(val eventToken: String) {
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set
    var orderId: String? = null
        private set
    val callbackParameters = LinkedHashMap<String, String?>()

    fun setRevenue(revenue: Double, currency: String?) {
        this.revenue = revenue
        this.currency = currency
    }

    fun setOrderId(orderId: String?) {
        this.orderId = orderId
    }

    fun addCallbackParameter(key: String, value: String?) {
        callbackParameters[key] = value
    }
}
