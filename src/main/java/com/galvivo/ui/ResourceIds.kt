package com.galvivo.ui

import com.galvivo.core.HiveCoreInitializer

/**
 * Ids of the SDK's own resources, looked up by name in the running package, so code outside the
 * app's R can name them the way R does. A name missing from the package gives 0.
 */
object ResourceIds {

    private fun find(name: String, type: String): Int {
        val context = HiveCoreInitializer.initContext
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    object drawable {
        val hive_default_popup_btn_close_up_dark: Int get() = find("hive_default_popup_btn_close_up_dark", "drawable")
        val hive_default_popup_btn_close_down_dark: Int get() = find("hive_default_popup_btn_close_down_dark", "drawable")
    }

    object id {
        val socialv4_layout: Int get() = find("socialv4_layout", "id")
    }

    object layout {
        val hive_socialv4_ui: Int get() = find("hive_socialv4_ui", "layout")
    }

    object style {
        val Theme_Hive_AppCompat_Translucent: Int get() = find("Theme.Hive.AppCompat.Translucent", "style")
    }
}
