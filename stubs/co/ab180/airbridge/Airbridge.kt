// Stand-in for the Airbridge SDK's entry point (co.ab180.airbridge.Airbridge), which no registry here serves.
// It sends nothing: events, aliases and user data are kept so that they can be read back.
package co.ab180.airbridge

import android.app.Application
import co.ab180.airbridge.event.StandardEventCategory
import co.ab180.airbridge.event.model.SemanticAttributes

object Airbridge {
    data class TrackedEvent(
        val category: String,
        val action: String?,
        val label: String?,
        val value: Number?,
        val customAttributes: Map<String, Any?>?,
        val semanticAttributes: SemanticAttributes?
    )

    var application: Application? = null
        private set
    var config: AirbridgeConfig? = null
        private set
    var isTracking = false
        private set

    val trackedEvents = mutableListOf<TrackedEvent>()
    val deviceAliases = LinkedHashMap<String, String>()
    private var currentUser = AirbridgeUser()

    @JvmStatic
    fun init(application: Application, config: AirbridgeConfig) {
        this.application = application
        this.config = config
        if (config.isAutoStartTrackingEnabled) isTracking = true
    }

    @JvmStatic
    fun startTracking() {
        isTracking = true
    }

    /** Events are kept only after init and once tracking has started; before that they are dropped. */
    @JvmStatic
    fun trackEvent(
        category: String,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        customAttributes: Map<String, Any?>? = null,
        semanticAttributes: SemanticAttributes? = null
    ) {
        if (config == null || !isTracking) return
        trackedEvents.add(TrackedEvent(category, action, label, value, customAttributes, semanticAttributes))
    }

    @JvmStatic
    fun trackEvent(
        category: StandardEventCategory,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        customAttributes: Map<String, Any?>? = null,
        semanticAttributes: SemanticAttributes? = null
    ) = trackEvent(category.category, action, label, value, customAttributes, semanticAttributes)

    @JvmStatic
    fun getCurrentUser(): AirbridgeUser = currentUser

    /** Forgets the current user; the next getCurrentUser() is an empty one. */
    @JvmStatic
    fun expireUser() {
        currentUser = AirbridgeUser()
    }

    @JvmStatic
    fun setDeviceAlias(key: String, value: String) {
        deviceAliases[key] = value
    }

    @JvmStatic
    fun removeDeviceAlias(key: String) {
        deviceAliases.remove(key)
    }

    @JvmStatic
    fun clearDeviceAlias() {
        deviceAliases.clear()
    }
}
