package com.galvivo.core

import android.content.Context
import androidx.startup.Initializer

/**
 * First step of App Startup: keeps the application context for the whole SDK before any other
 * initializer runs.
 */
class HiveCoreInitializer : Initializer<HiveCoreInitializer> {

    override fun create(context: Context): HiveCoreInitializer {
        initContext = context.applicationContext ?: context
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {
        private var context: Context? = null

        /**
         * The application context. Reading it before it is set throws.
         */
        @get:JvmName("initContextValue")
        @set:JvmName("initContextValue")
        var initContext: Context
            get() = context ?: throw UninitializedPropertyAccessException("HiveCoreInitializer.initContext is not set")
            set(value) {
                context = value
            }

        @get:JvmName("isInitContextInitializedValue")
        val isInitContextInitialized: Boolean
            get() = context != null

        @JvmStatic
        fun getInitContext(): Context = initContext

        @JvmStatic
        fun setInitContext(value: Context) {
            initContext = value
        }

        @JvmStatic
        fun isInitContextInitialized(): Boolean = isInitContextInitialized
    }
}
