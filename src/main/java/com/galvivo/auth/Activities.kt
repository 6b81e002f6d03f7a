package com.galvivo.auth

import android.app.Activity
import com.galvivo.HiveActivity

/**
 * The activity the SDK shows its screens over.
 */
object Activities {
    fun getTopActivity(): Activity? =
        if (HiveActivity.isActivityInitialized) HiveActivity.recentActivity else null
}
