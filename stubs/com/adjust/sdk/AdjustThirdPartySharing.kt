// Stand-in for the Adjust SDK's third-party sharing setting (com.adjust.sdk.AdjustThirdPartySharing),
// which no registry here serves.
package com.adjust.sdk

class AdjustThirdPartySharing(val isEnabled: Boolean?) {
    /** partner name -> (key -> value) */
    val granularOptions = LinkedHashMap<String, MutableMap<String, String>>()

    fun addGranularOption(partnerName: String, key: String, value: String) {
        granularOptions.getOrPut(partnerName) { LinkedHashMap() }[key] = value
    }
}
