/*
 * Launches the Google Play in-app review flow through whichever Play review library is on the
 * classpath, and reports the module's and the library's versions. launchReviewFlow first checks
 * Play services, then probes classes to choose LATEST, LEGACY or NONE, and on the UI thread passes
 * the activity to the matching path. The latest path calls the review API directly. The legacy
 * path makes the same calls through reflection and a dynamic proxy listener. Exceptions on either
 * path are logged, not thrown.
 */
package com.galvivo.promotion.google.inappreview

import android.app.Activity
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import java.lang.reflect.Proxy
import java.util.Properties

internal class InAppReview :
    GoogleInAppReview {

    val TAG = "GoogleInAppReview"

    private enum class VERSION { LATEST,
        LEGACY,
        NONE // not included
    }

    // Helper method to find a class by name
    private fun findClassForName(name: String): Boolean {
        return try {
            Class.forName(name)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Only the review factory class decides whether the library is present at all. When it is
     * present, finding com.google.android.play.core.tasks.Task as well marks the legacy library.
     * For example, factory plus that Task gives LEGACY, the factory alone gives LATEST, and no
     * factory gives NONE.
     */
    private fun getIncludedLibraryVersion(): VERSION {
        return when {
            findClassForName("com.google.android.play.core.review.ReviewManagerFactory") -> {
                when {
                    findClassForName("com.google.android.play.core.tasks.Task") -> {
                        VERSION.LEGACY
                    }

                    else -> {
                        VERSION.LATEST
                    }
                }
            }

            else -> {
                VERSION.NONE
            }
        }
    }

    @MainThread
    private fun reviewUsingLatestLibrary(activity: Activity) {
        try {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            // requestReviewFlow is asynchronous. The listener receives the finished task, and only
            // a successful task carries the ReviewInfo that launchReviewFlow needs.
            request.addOnCompleteListener { reviewInfo ->
                LoggerImpl.d(
                    TAG,
                    "[reviewUsingLatestLibrary] isSuccessful : ${reviewInfo.isSuccessful}"
                )
                if (reviewInfo.isSuccessful) {
                    manager.launchReviewFlow(activity, reviewInfo.result)
                } else {
                    LoggerImpl.w(
                        TAG,
                        "[reviewUsingLatestLibrary] reviewInfo failed : $reviewInfo"
                    )
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] exception: $e")
        }
    }

    @MainThread
    private fun reviewUsingLegacyLibrary(activity: Activity) {
        // The legacy library's Task and OnCompleteListener types are reached through reflection
        try {
            val managerClass = ReviewManagerFactory::class.java
            // create is static, so it is invoked with a null receiver and the activity as its
            // Context argument.
            val managerCreateMethod = managerClass.getDeclaredMethod("create", Context::class.java)
            val manager = managerCreateMethod.invoke(null, activity)

            // getDeclaredMethod searches only the manager's runtime class, so that concrete class
            // must declare requestReviewFlow itself. Otherwise a NoSuchMethodException lands in
            // the catch below.
            val managerRequestReviewMethod = manager!!.javaClass.getDeclaredMethod("requestReviewFlow")
            val task = managerRequestReviewMethod.invoke(manager)

            val onCompleteClass = Class.forName("com.google.android.play.core.tasks.OnCompleteListener")
            // The listener interface is only reachable by name here, so a proxy implements it.
            // Only onComplete does any work, and every call to the proxy returns null.
            val proxy = Proxy.newProxyInstance(InAppReview::class.java.classLoader, arrayOf(onCompleteClass)) { proxy, method, args ->
                if (method.name == "onComplete") {
                    val isSuccessfulMethod = Class.forName("com.google.android.play.core.tasks.Task").getDeclaredMethod("isSuccessful")
                    val isSuccessful = isSuccessfulMethod.invoke(args[0])
                    // String?.toBoolean reads a null result as false, so a missing answer skips
                    // the launch.
                    val result = isSuccessful?.toString().toBoolean()
                    LoggerImpl.d(TAG, "[reviewUsingLegacyLibrary] isSuccessful : $result")
                    if (result) {
                        val getResultMethod = Class.forName("com.google.android.play.core.tasks.Task").getDeclaredMethod("getResult")
                        val reviewInfo = getResultMethod.invoke(args[0])
                        val launchReviewFlowMethod = manager.javaClass.getDeclaredMethod("launchReviewFlow", Activity::class.java, ReviewInfo::class.java)
                        launchReviewFlowMethod.invoke(manager, activity, reviewInfo)
                    }
                }
                null
            }
            val addOnCompleteListenerMethod = task.javaClass.getDeclaredMethod("addOnCompleteListener", onCompleteClass)
            addOnCompleteListenerMethod.invoke(task, proxy)
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLegacyLibrary] exception: $e")
        }
    }

    /**
     * The map always holds the module's own version. The Play review version is added only when
     * review.properties is found and loads.
     */
    override fun getVersionInfo(): Map<String, String> {
        val versionMap = HashMap<String, String>()
        versionMap[ModuleCheckName.hive_Promotion_Google_Inappreview] = "24.3.0"
        try {
            val properties = Properties()
            // A missing resource gives a null stream, so load throws and the catch skips the
            // review-library entry.
            val inputStream =
                HiveActivity.getRecentActivity().classLoader.getResourceAsStream("review.properties")
            inputStream.use { properties.load(it) }
            versionMap[ModuleCheckName.google_Play_Review] = properties.getProperty("version")
        } catch (ignored: Throwable) {
        }
        return versionMap
    }

    @AnyThread
    override fun launchReviewFlow(activity: Activity) {
        if (!Android.isGooglePlayServicesAvailable(activity, false)) {
            LoggerImpl.i(TAG, "[review] GooglePlayServices is not available")
            return
        }
        val versionCode = getIncludedLibraryVersion()
        LoggerImpl.i(TAG, "[review] getIncludedLibraryVersion() = ${versionCode.name}")

        // the review flow runs on the UI thread
        activity.runOnUiThread {
            when (versionCode) {
                VERSION.LATEST -> reviewUsingLatestLibrary(activity)
                VERSION.LEGACY -> reviewUsingLegacyLibrary(activity)
                VERSION.NONE -> LoggerImpl.i("[review] in-app review library is not included.")
            }
        }
    }
}
