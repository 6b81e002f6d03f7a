// Stand-in for the Airbridge SDK's configuration (co.ab180.airbridge.AirbridgeConfig), which no registry here serves.
package co.ab180.airbridge

import android.util.Log

class AirbridgeConfig private constructor(builder: Builder) {
    val name: String = builder.name
    val token: String = builder.token
    val sdkSignatureSecretId: String? = builder.sdkSignatureSecretId
    val sdkSignatureSecret: String? = builder.sdkSignatureSecret
    val logLevel: Int = builder.logLevel
    val appMarketIdentifier: String? = builder.appMarketIdentifier
    val isAutoStartTrackingEnabled: Boolean = builder.autoStartTrackingEnabled
    val isTrackInSessionLifeCycleEventEnabled: Boolean = builder.trackInSessionLifeCycleEventEnabled
    val onAttributionResultReceiveListener: OnAttributionResultReceiveListener? = builder.attributionListener

    fun interface OnAttributionResultReceiveListener {
        fun onAttributionResultReceived(result: Map<String, String>)
    }

    class Builder(internal val name: String, internal val token: String) {
        internal var sdkSignatureSecretId: String? = null
        internal var sdkSignatureSecret: String? = null
        internal var logLevel = Log.INFO
        internal var appMarketIdentifier: String? = null
        internal var autoStartTrackingEnabled = true
        internal var trackInSessionLifeCycleEventEnabled = false
        internal var attributionListener: OnAttributionResultReceiveListener? = null

        fun setSDKSignatureSecret(secretId: String, secret: String) = apply {
            sdkSignatureSecretId = secretId
            sdkSignatureSecret = secret
        }

        fun setLogLevel(level: Int) = apply { logLevel = level }

        fun setAppMarketIdentifier(identifier: String) = apply { appMarketIdentifier = identifier }

        fun setAutoStartTrackingEnabled(enabled: Boolean) = apply { autoStartTrackingEnabled = enabled }

        fun setTrackInSessionLifeCycleEventEnabled(enabled: Boolean) = apply {
            trackInSessionLifeCycleEventEnabled = enabled
        }

        fun setOnAttributionResultReceiveListener(listener: OnAttributionResultReceiveListener) = apply {
            attributionListener = listener
        }

        fun build() = AirbridgeConfig(this)
    }
}
