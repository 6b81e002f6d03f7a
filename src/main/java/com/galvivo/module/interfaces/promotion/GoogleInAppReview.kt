package com.galvivo.module.interfaces.promotion

import android.app.Activity
import com.galvivo.module.HiveModule

/**
 * Google Play in-app review module, registered by InAppReviewInitializer (InAppReview).
 */
interface GoogleInAppReview : HiveModule {
    override fun getHiveModuleName(): String = GoogleInAppReview::class.java.name

    fun launchReviewFlow(activity: Activity)
}
