// Stand-in for the Adjust SDK's configuration (com.adjust.sdk.AdjustConfig), which no registry here serves.
package com.adjust.sdk

import android.content.Context

class AdjustConfig(val context: Context?, val appToken: String, val environment: String) {
    /** secretId, info1..info4 in the order given; null until setAppSecret is called. */
    var appSecret: List<Long>? = null
        private set

    fun setAppSecret(secretId: Long, info1: Long, info2: Long, info3: Long, info4: Long) {
        appSecret = listOf(secretId, info1, info2, info3, info4)
    }

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
