/*
 * Maps provider names to a provider enum and holds the logging tag for GameV4.
 */
package com.galvivo

import java.io.Serializable

object GameV4 {
    enum class ProviderType
    constructor(val value: String) : Serializable {
        GOOGLE("GOOGLE"),
        ;

        companion object {
            /**
             * Filled from `values()` in the init block below. Entries are keyed by exact string,
             * so "GOOGLE" resolves and "google" does not.
             */
            private val map = HashMap<String, ProviderType>()

            init {
                for (providerType in ProviderType.values()) {
                    map[providerType.value] = providerType
                }
            }

            @JvmStatic
            fun getProviderType(key: String): ProviderType? {
                // Returns null for any string that is not a declared provider value.
                return map[key]
            }
        }
    }

    @JvmStatic
    val TAG: String = GameV4::class.java.simpleName
}
