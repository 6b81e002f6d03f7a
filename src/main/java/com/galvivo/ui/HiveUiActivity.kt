package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.SparseArray
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.core.startActivityForResultCatching
import java.security.SecureRandom

/**
 * Translucent activity that forwards its lifecycle events to a registered [OnActivityLifecycle]
 *
 * @property tag [String] tag for logging
 */
internal open class HiveUiActivity : AppCompatActivity() {

    companion object {
        const val HIVE_UI_ACTIVITY_ORIENTATION = "hive_ui_activity_orientation"
        const val HIVE_UI_ACTIVITY_CHILD_STYLE = "hive_ui_activity_child_style"
        internal const val IS_HIVE_UI_NOT_CLEAR_BACKGROUND = "hive_ui_clear_background"
        private const val HIVE_UI_ACTIVITY_INDEX = "hive_ui_activity_index"
        const val HIVE_UI_ACTIVITY_WINDOW_RESIZE_ON_KEYBOARD =
            "hive_ui_activity_window_resize_on_keyboard"

        private val HiveUiActivityListenerArray =
            SparseArray<OnActivityLifecycle>()

        /**
         * unique Index for activity identify
         *
         * @return [Int]
         */
        private fun getUniqueIndex(): Int {
            var index: Int
            do {
                // Picks a value in [0, 65499] that is not already a key in the registry, so two
                // live launches never share a slot.
                index = SecureRandom().nextInt(65500).let {
                    if (it < 0)
                        -it
                    else
                        it
                }
            } while (HiveUiActivityListenerArray[index] != null)

            return index
        }

        /**
         * internal launch function
         *
         * @param context     [Context] context
         * @param intent      [Intent] user intent for activity
         * @param requestCode [Int] request code when the activity is called 'startActivityForResult()'. null if is just activity
         * @param onActivityLifecycle [OnActivityLifecycle] Listener
         */
        private fun innerLaunchForResult(
            context: Context,
            intent: Intent? = null,
            requestCode: Int? = null,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            val index = getUniqueIndex()
            // The listener is registered before the start is posted, so the new activity can find
            // it by index in onCreate.
            HiveUiActivityListenerArray.append(index, onActivityLifecycle)

            val launchIntent = if (intent != null) {
                // Copies the caller's intent so the class, flags and extras set below do not
                // change the caller's object.
                Intent(intent)
            } else {
                Intent()
            }

            val isHiveUiNonClearActivity =
                launchIntent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)
            if (isHiveUiNonClearActivity)
                launchIntent.setClass(context, HiveUiNonClearActivity::class.java)
            else
                launchIntent.setClass(context, HiveUiActivity::class.java)
            // NEW_TASK lets the start succeed when the context is not an Activity, for example an
            // application context. It is left out when starting for a result from an Activity.
            if (context !is Activity || requestCode == null)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The activity reads this index back to find its listener. The same intent is used
            // again on recreate, so the index stays the same.
            launchIntent.putExtra(HIVE_UI_ACTIVITY_INDEX, index)
            val isActivity = context is Activity

            // set orientation
            launchIntent.putExtra(
                HIVE_UI_ACTIVITY_ORIENTATION,
                launchIntent.getIntExtra(
                    HIVE_UI_ACTIVITY_ORIENTATION,
                    Util.getSystemScreenOrientation(
                        if (isActivity) {
                            context as Activity
                        } else {
                            null
                        },
                        Configuration.hiveOrientation
                    )
                )
            )

            // run
            if (isActivity && requestCode != null) {
                (context as Activity).runOnUiThread {
                    context.startActivityForResultCatching(launchIntent, requestCode)
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    context.startActivityCatching(launchIntent)
                }
            }
        }

        /**
         * launch activity
         *
         * @param context     [Context] context
         * @param intent      [Intent] user intent for activity
         * @param onActivityLifecycle [OnActivityLifecycle] Listener
         */
        fun launch(
            context: Context,
            intent: Intent? = null,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            innerLaunchForResult(context, intent, null, onActivityLifecycle)
        }

        /**
         * launch activity
         *
         * @param context     [Context] context
         * @param onActivityLifecycle [OnActivityLifecycle] Listener
         */
        fun launch(
            context: Context,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            innerLaunchForResult(context, null, null, onActivityLifecycle)
        }

        /**
         * launch activity for result
         *
         * @param activity    [Activity]
         * @param intent      [Intent] user intent for activity
         * @param requestCode [Int] request code when the activity is called 'startActivityForResult()'. null if is just activity
         * @param onActivityLifecycle [OnActivityLifecycle] Listener
         *
         */
        fun launchForResult(
            activity: Activity,
            intent: Intent? = null,
            requestCode: Int,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            return innerLaunchForResult(activity, intent, requestCode, onActivityLifecycle)
        }
    }

    private val tag = HiveUiActivity::class.java.simpleName
    /**
     * Lazy because the intent is not available while the activity is being constructed. A missing
     * extra reads as 0.
     */
    private val activityIndex by lazy {
        intent.getIntExtra(HIVE_UI_ACTIVITY_INDEX, 0)
    }
    private var viewResizer: ViewResizer? = null

    /**
     * set orientation for activity
     *
     * @param orientation [Int] activity orientation
     */
    private fun setOrientation(orientation: Int) {
        // Fixed orientations are widened to their sensor variants so the device may still flip 180
        // degrees. For example, LANDSCAPE and REVERSE_LANDSCAPE both become SENSOR_LANDSCAPE.
        // Values not listed pass through unchanged.
        val orientationValue = when (orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else -> orientation
        }
        requestedOrientation = orientationValue
    }

    // context change to language
    override fun attachBaseContext(newBase: Context?) {
        Logger.d(tag, tag + " " + this.hashCode() + " - attachBaseContext()")

        // The base context is wrapped so resources resolve in Configuration.gameLanguage.
        newBase?.let {
            super.attachBaseContext(
                HiveContext.wrap(it, Configuration.gameLanguage)
            )
        }
    }

    /**
     * finish
     *
     */
    override fun finish() {
        Logger.d(tag, tag + " " + this.hashCode() + " - finish()")
        // Marks the listener before finishing so it can tell a finish it asked for from other
        // destroys.
        HiveUiActivityListenerArray[activityIndex]?.setCalledFinish(true)
        super.finish()
        // Called after super.finish() so no exit animation plays.
        overridePendingTransition(0, 0)
    }

    /**
     * receive event onActivityResult
     *
     * @param requestCode [Int] request code
     * @param resultCode  [Int] result code
     * @param data        [Intent] user data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(
            tag,
            tag + " " + this.hashCode() + " - onActivityResult($requestCode, $resultCode, $data)"
        )
        HiveUiActivityListenerArray[activityIndex]?.onActivityResult(
            this,
            requestCode,
            resultCode,
            data
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * receive event onBackPressed
     */
    override fun onBackPressed() {
        Logger.d(tag, tag + " " + this.hashCode() + " - onBackPressed()")
        HiveUiActivityListenerArray[activityIndex]?.let {
            // Default back handling runs only when the listener returns false. With no listener
            // registered, back does nothing.
            if (it.onBackPressed() == false) {
                super.onBackPressed()
            }
        }
    }

    /**
     * receive event onConfigurationChanged
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onConfigurationChanged()")
        // Copies the new configuration into this activity's resources so they match what the
        // listener is given.
        super.onConfigurationChanged(newConfig)

        // set current configuration and language
        resources.configuration.setTo(newConfig)

        HiveUiActivityListenerArray[activityIndex]?.onConfigurationChanged(this, newConfig)
    }

    /**
     * receive event onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onCreate()")

        // set screen on
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // set orientation
        setOrientation(intent.getIntExtra(HIVE_UI_ACTIVITY_ORIENTATION, 3))

        overridePendingTransition(0, 0)

        // set child style
        val childStyle = intent.getStringExtra(HIVE_UI_ACTIVITY_CHILD_STYLE)

        // set style
        setTheme(ResourceIds.style.Theme_Hive_AppCompat_Translucent)
        theme.applyStyle(Resource.getHiveStyleId(this, childStyle), true)

        super.onCreate(savedInstanceState)

        // With no listener for this index, the activity finishes at once. This happens, for
        // example, when the in-memory registry was emptied after the process was restarted.
        HiveUiActivityListenerArray[activityIndex]?.onCreate(this, savedInstanceState)
            ?: finish()

        // Clears the flag set by recreate() once the replacement instance exists.
        HiveUiActivityListenerArray[activityIndex]?.setRecreated(false)

        // set window resize on keyboard
        if (intent.getBooleanExtra(HIVE_UI_ACTIVITY_WINDOW_RESIZE_ON_KEYBOARD, false)) {
            // The resizer is only created when asked for. It is started and stopped with resume
            // and pause.
            viewResizer = ViewResizer(this)
        }

        supportActionBar?.hide()
        Util.hideSystemUI(window)
    }

    /**
     * receive event onDestroy
     */
    override fun onDestroy() {
        Logger.d(tag, tag + " " + this.hashCode() + " - onDestroy()")
        // The entry is kept while recreating so the replacement instance, started with the same
        // intent and index, finds the same listener. Otherwise it is removed so the slot can be
        // reused.
        HiveUiActivityListenerArray[activityIndex]?.let {
            it.onDestroy(this)
            if (!it.isRecreated())
                HiveUiActivityListenerArray.delete(activityIndex)
        }
        super.onDestroy()
    }

    /**
     * receive event from multi window mode changed
     *
     * @param isInMultiWindowMode [Boolean] isInMultiWindowMode
     * @param newConfig      [Configuration] user configuration
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onMultiWindowModeChanged(
        isInMultiWindowMode: Boolean,
        newConfig: android.content.res.Configuration
    ) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onMultiWindowModeChanged()")
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        HiveUiActivityListenerArray[activityIndex]?.onMultiWindowModeChanged(
            this,
            isInMultiWindowMode,
            newConfig
        )
    }

    /**
     * receive event from onNewIntent
     *
     * @param intent [Intent] user intent
     */
    override fun onNewIntent(intent: Intent) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onNewIntent()")
        super.onNewIntent(intent)
        HiveUiActivityListenerArray[activityIndex]?.onNewIntent(this, intent)
    }

    /**
     * receive event from onPause
     */
    override fun onPause() {
        Logger.d(tag, tag + " " + this.hashCode() + " - onPause()")
        // Called before super.onPause and before the resizer stops, the reverse of onResume's
        // order.
        HiveUiActivityListenerArray[activityIndex]?.onPause(this)
        viewResizer?.stop()
        super.onPause()
    }

    /**
     * receive event from onRequestPermissionsResult
     *
     * @param requestCode  [Int] request code
     * @param permissions  [Array]<[String]> permissions
     * @param grantResults [IntArray] grant results
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onRequestPermissionsResult()")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        HiveUiActivityListenerArray[activityIndex]?.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * receive event from onRestart
     */
    override fun onRestart() {
        Logger.d(tag, tag + " " + this.hashCode() + " - onRestart()")
        super.onRestart()
        HiveUiActivityListenerArray[activityIndex]?.onRestart(this)
    }

    /**
     * receive event from onRestoreInstanceState
     *
     * @param savedInstanceState       [Bundle] bundle
     * @param persistentState [PersistableBundle] persistable bundle
     */
    override fun onRestoreInstanceState(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onRestoreInstanceState()")
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        HiveUiActivityListenerArray[activityIndex]?.onRestoreInstanceState(
            this,
            savedInstanceState,
            persistentState
        )
    }

    /**
     * receive event from onResume
     */
    override fun onResume() {
        Logger.d(tag, tag + " " + this.hashCode() + " - onResume()")
        super.onResume()
        HiveUiActivityListenerArray[activityIndex]?.onResume(this)
        viewResizer?.start()
    }

    /**
     * receive event from onSaveInstanceState
     *
     * @param outState [Bundle] bundle
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onSaveInstanceState()")
        // Called before super so the listener's values are in outState when it is saved.
        HiveUiActivityListenerArray[activityIndex]?.onSaveInstanceState(this, outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * receive event from onStart
     */
    override fun onStart() {
        Logger.d(tag, tag + " " + this.hashCode() + " - onStart()")
        super.onStart()
        HiveUiActivityListenerArray[activityIndex]?.onStart(this)
    }

    /**
     * receive event from onStop
     */
    override fun onStop() {
        Logger.d(tag, tag + " " + this.hashCode() + " - onStop()")
        // Called before super.onStop, mirroring onStart, where the listener runs after super.
        HiveUiActivityListenerArray[activityIndex]?.onStop(this)
        super.onStop()
    }

    /**
     * receive event from onWindowFocusChanged
     *
     * @param hasFocus [Boolean] flag whether it is focused or not
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.d(tag, tag + " " + this.hashCode() + " - onWindowFocusChanged() $hasFocus")
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // System UI is hidden again each time focus returns, as well as in onCreate.
            Util.hideSystemUI(window)
        }
        HiveUiActivityListenerArray[activityIndex]?.onWindowFocusChanged(this, hasFocus)
    }

    /**
     * call activity recreate
     */
    override fun recreate() {
        Logger.d(tag, tag + " " + this.hashCode() + " - recreate()")
        // Set before super.recreate() so the onDestroy that follows keeps this index in the
        // registry.
        HiveUiActivityListenerArray[activityIndex]?.setRecreated(true)
        super.recreate()
    }
}
