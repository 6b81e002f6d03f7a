package com.galvivo.social

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModuleManager

class SocialInitializer : Initializer<SocialInitializer> {
    override fun create(context: Context): SocialInitializer {
        HiveModuleManager.discover(SocialHiveImpl)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
