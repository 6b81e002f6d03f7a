package com.galvivo.standalone

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.galvivo.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject

/**
 * The SDK's own lifecycle: setup (AuthV4) or initialize (the older Auth) finishing, sign-in,
 * sign-out and reset, and the network becoming available or not. It keeps the current account and
 * tells every registered [HiveLifecycleListener].
 */
object HiveLifecycle {

    /**
     * The account the SDK works for. Every field is null until a player is known.
     */
    open class HiveAccount {
        open var vid: String? = null
        open var uid: String? = null
        open var did: String? = null
        open var accessToken: String? = null
        open var uidSession: String? = null
        var vidType: String? = null

        /**
         * A stable UUID for the player (from vid, else uid), handed to markets as the obfuscated
         * account id; empty when no player is known.
         */
        val accountUuid: String
            get() = (vid?.takeIf { it.isNotBlank() } ?: uid?.takeIf { it.isNotBlank() })
                ?.let { UUID.nameUUIDFromBytes(it.toByteArray()).toString() } ?: ""

        override fun toString(): String =
            "HiveAccount(vidType=$vidType, vid=$vid, uid=$uid, did=$did)"
    }

    /**
     * Every callback does nothing unless overridden.
     */
    interface HiveLifecycleListener {
        fun onInitializeFinished() {}
        fun onSetupFinished() {}
        fun onSignIn(hiveAccount: HiveAccount) {}
        fun onSignOut() {}
        fun onReset() {}
        fun onNetworkAvailable(isAvailable: Boolean) {}
    }

    private val listeners = CopyOnWriteArraySet<HiveLifecycleListener>()

    private var currentAccount = HiveAccount()
    private var lastAccount: HiveAccount? = null
    private var sdkSetup = false
    private var standAlone = true

    /**
     * The providers section of the configuration XML, given at setup.
     */
    @Volatile
    var hiveConfigProviders: JSONObject? = null
        private set

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    @Volatile
    private var networkAvailable: Boolean? = null

    /**
     * The same account as getAccount(), for callers that read it as a property.
     */
    val account: HiveAccount
        @JvmName("currentAccount") get() = currentAccount

    /**
     * The same account as getRecentHiveAccount(), for callers that read it as a property.
     */
    val recentHiveAccount: HiveAccount?
        @JvmName("recentAccount") get() = lastAccount

    @JvmStatic
    fun getAccount(): HiveAccount = currentAccount

    @JvmStatic
    fun setAccount(account: HiveAccount) {
        currentAccount = account
    }

    /**
     * The account last handed over by setup, initialize or sign-in; null before any and after
     * sign-out or reset.
     */
    @JvmStatic
    fun getRecentHiveAccount(): HiveAccount? = lastAccount

    @JvmStatic
    fun registerHiveLifecycleListeners(listener: HiveLifecycleListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun isSdkSetup(): Boolean = sdkSetup

    /**
     * False once the older Auth API initialized the SDK, true for the AuthV4 setup.
     */
    @JvmStatic
    fun isStandAlone(): Boolean = standAlone

    @JvmStatic
    fun onSetupFinished(providers: JSONObject?, hiveAccount: HiveAccount, did: String?) {
        LoggerImpl.d("[HiveLifecycle] onSetupFinished : $hiveAccount")
        hiveConfigProviders = providers
        if (hiveAccount.did.isNullOrBlank()) hiveAccount.did = did
        lastAccount = hiveAccount
        sdkSetup = true
        standAlone = true
        registerNetworkCallback()
        listeners.forEach { it.onSetupFinished() }
    }

    /**
     * The older Auth API's counterpart of [onSetupFinished].
     */
    @JvmStatic
    fun onInitializeFinished(hiveAccount: HiveAccount) {
        LoggerImpl.d("[HiveLifecycle] onInitializeFinished : $hiveAccount")
        lastAccount = hiveAccount
        sdkSetup = true
        standAlone = false
        registerNetworkCallback()
        listeners.forEach { it.onInitializeFinished() }
    }

    @JvmStatic
    fun onSignIn(hiveAccount: HiveAccount) {
        LoggerImpl.d("[HiveLifecycle] onSignIn : $hiveAccount")
        currentAccount = hiveAccount
        lastAccount = hiveAccount
        listeners.forEach { it.onSignIn(hiveAccount) }
    }

    @JvmStatic
    fun onSignOut() {
        LoggerImpl.d("[HiveLifecycle] onSignOut")
        currentAccount = HiveAccount()
        lastAccount = null
        listeners.forEach { it.onSignOut() }
    }

    /**
     * Forgets the account and the setup state, as after the SDK's data was deleted.
     */
    @JvmStatic
    fun onReset() {
        LoggerImpl.d("[HiveLifecycle] onReset")
        currentAccount = HiveAccount()
        lastAccount = null
        sdkSetup = false
        hiveConfigProviders = null
        listeners.forEach { it.onReset() }
    }

    /**
     * Hands an interwork URI (for example "interwork://hive/iapupdated") to the UserEngagement
     * module; false when no module handled it.
     */
    @JvmStatic
    fun onProcessUri(uri: String): Boolean {
        val engagement = HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement
        return engagement?.processUri(uri) ?: false
    }

    /**
     * Whether a network with internet access is up, as last reported by the system.
     */
    @JvmStatic
    fun getNetworkAvailable(): Boolean {
        networkAvailable?.let { return it }
        return runCatching {
            val manager = connectivityManager() ?: return true
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }.getOrDefault(true)
    }

    @JvmStatic
    fun unregisterNetworkCallback() {
        val callback = networkCallback ?: return
        networkCallback = null
        networkAvailable = null
        runCatching { connectivityManager()?.unregisterNetworkCallback(callback) }
    }

    private fun connectivityManager(): ConnectivityManager? =
        Configuration.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @Synchronized
    private fun registerNetworkCallback() {
        if (networkCallback != null) return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = notifyNetwork(true)
            override fun onLost(network: Network) = notifyNetwork(false)
        }
        runCatching {
            connectivityManager()?.registerDefaultNetworkCallback(callback)
            networkCallback = callback
        }.onFailure { LoggerImpl.w("[HiveLifecycle] registerNetworkCallback failed : $it") }
    }

    private fun notifyNetwork(isAvailable: Boolean) {
        if (networkAvailable == isAvailable) return
        networkAvailable = isAvailable
        listeners.forEach { it.onNetworkAvailable(isAvailable) }
    }
}
