package com.galvivo.promotion

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class PromotionInitializer : Initializer<PromotionInitializer> {
    override fun create(context: Context): PromotionInitializer {
        HiveModuleManager.discover(PromotionImpl)
        HiveModuleManager.discover(PromotionImpl.UserEngagement)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
