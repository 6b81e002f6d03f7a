package com.galvivo.core

/**
 * Facts about the running app.
 */
object Product {

    /**
     * The app's package name; null before the SDK has its context.
     */
    @JvmStatic
    fun getAppIdentifier(): String? =
        if (HiveCoreInitializer.isInitContextInitialized) HiveCoreInitializer.initContext.packageName else null

    /**
     * The app's version name; null when unknown.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getBuildVersion(): String? = runCatching {
        HiveCoreInitializer.initContext.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName }
    }.getOrNull()
}
