/*
 * Registers an InAppReview instance with HiveModuleManager at app startup through
 * androidx.startup. dependencies() makes the Hive core and base initializers run first.
 */
package com.galvivo.promotion.google.inappreview

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

internal class InAppReviewInitializer : Initializer<InAppReviewInitializer> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java
        )
    }

    override fun create(context: Context): InAppReviewInitializer {
        HiveModuleManager.discover(InAppReview())
        return this
    }
}
