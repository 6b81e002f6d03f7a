// Stand-in for the Adjust SDK's ad revenue record (com.adjust.sdk.AdjustAdRevenue), which no registry here serves.
package com.adjust.sdk

class AdjustAdRevenue(val source: String) {
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set
    var adRevenueUnit: String? = null
        private set
    var adRevenuePlacement: String? = null
        private set

    fun setRevenue(revenue: Double, currency: String?) {
        this.revenue = revenue
        this.currency = currency
    }

    fun setAdRevenueUnit(adRevenueUnit: String?) {
        this.adRevenueUnit = adRevenueUnit
    }

    fun setAdRevenuePlacement(adRevenuePlacement: String?) {
        this.adRevenuePlacement = adRevenuePlacement
    }
}
