/*
 * Decides whether runtime permissions must be requested before the flow continues, and how to
 * request them. launchFlow stores the listener and finishes at once below API 23, or when every
 * checked permission is already granted. A checked permission is one the manifest requests that is
 * also in HIVE_RATIONALE_PERMISSIONS. Otherwise launchFlow either opens UserAgreeDialog or
 * requests HIVE_PERMISSIONS directly through PlatformHelperImpl. The permission lists are mutable
 * lists shared by this singleton; each getter clears and refills them. A persisted
 * IS_CHECKED_PERMISSION flag, set by checked(), switches rationale detection from plain denied
 * checks to the activity's shouldShowRequestPermissionRationale.
 */
package com.galvivo.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.auth.AuthKeys
import com.galvivo.permission.UserAgreeDialog
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.platformhelper.PlatformHelperImpl

object CheckPermission {
    /**
     * Callback run when the permission step is skipped or its direct request returns.
     */
    interface OnAuthCheckPermissionListener {
        fun onAuthCheckPermissionListener()
    }
    const val TAG = "CheckPermission"
    /**
     * Intent action given to the UserAgreeDialog launch in requestPermission.
     */
    const val CHECK_PERMISSION_ACTION = "com.galvivo.auth.CHECK_PERMISSION"
    const val CHECK_PERMISSION_REQUEST_CODE = 29512
    const val SETTING_ACTION_REQUEST_CODE = 31112
    /**
     * Shared by launchFlow, setListener and the request callback; each new caller overwrites the
     * earlier listener.
     */
    internal var listener : OnAuthCheckPermissionListener? = null

    /**
     * Starts empty. Only setEnableRequestStoragePermission adds to it, so until then
     * getShouldRequestPermissions returns an empty list.
     */
    private val HIVE_PERMISSIONS = arrayListOf<String>()

    /**
     * Permissions that need a rationale check; only those also requested in the app manifest are
     * examined. Some entries are plain strings rather than Manifest constants.
     */
    private val HIVE_RATIONALE_PERMISSIONS = arrayListOf(
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.ACCEPT_HANDOVER,
        Manifest.permission.USE_SIP,
        "android.permission.ACCESS_UCE_OPTIONS_SERVICE",
        Manifest.permission.ANSWER_PHONE_CALLS,
        Manifest.permission.READ_PHONE_NUMBERS,
        "android.permission.ACCESS_UCE_PRESENCE_SERVICE",
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_WAP_PUSH,
        Manifest.permission.RECEIVE_MMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.SEND_SMS,
        "android.permission.READ_CELL_BROADCASTS",
        Manifest.permission.BODY_SENSORS,
        Manifest.permission.USE_FINGERPRINT,
        Manifest.permission.USE_BIOMETRIC
    )

    /**
     * Callers receive this same instance, so a list returned earlier changes on the next rebuild.
     */
    private val PERMISSIONS_THAT_NEED_CHECK: ArrayList<String> = ArrayList()

    // Rebuilt on every call from the manifest's requested permissions that are in HIVE_RATIONALE_PERMISSIONS
    private fun getPERMISSIONS_THAT_NEED_CHECK(): ArrayList<String> {
        // Cleared first, so repeated calls do not add duplicate entries.
        PERMISSIONS_THAT_NEED_CHECK.clear()
        val context = Configuration.context
        // GET_PERMISSIONS fills requestedPermissions. For example, a manifest requesting CAMERA
        // and INTERNET yields only CAMERA, because INTERNET is not in HIVE_RATIONALE_PERMISSIONS.
        val packageInfo =
            context.applicationContext.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_PERMISSIONS
            )
        val permissions = packageInfo.requestedPermissions
        permissions.forEach {
            if (HIVE_RATIONALE_PERMISSIONS.contains(it)) {
                PERMISSIONS_THAT_NEED_CHECK.add(it)
            }
        }
        return PERMISSIONS_THAT_NEED_CHECK
    }

    /**
     * Returns the given permissions that checkSelfPermission reports as denied, in input order; an
     * empty input gives an empty array.
     */
    private fun getDeniedPermissions(permissions: ArrayList<String>) : Array<String> {
        LoggerImpl.d(TAG, "[CheckPermission] getDeniedPermissions")
        val context = Configuration.context
        val deniedPermissions : ArrayList<String> = ArrayList()
        if (permissions.isEmpty()) {
            LoggerImpl.d(TAG, "[CheckPermission] getDeniedPermissions() parameter is empty")
            return Array(deniedPermissions.size) { "" }
        }
        permissions.forEach {
            // checkSelfPermission on Context exists from API 23 on.
            if(context.checkSelfPermission(it) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(it)
            }

        }
        return deniedPermissions.toTypedArray()
    }


    /**
     * Guards setEnableRequestStoragePermission, so the storage permission enters HIVE_PERMISSIONS
     * at most once.
     */
    private var isEnableRequestStoragePermission = false

    /**
     * Result list reused by getShouldShowRationalePermissions; a reference kept by a caller is
     * cleared and refilled on the next call.
     */
    private val shouldShowRationalePermissions : ArrayList<String> = ArrayList()

    /**
     * Result list reused by getShouldRequestPermissions, with the same clear-and-refill behaviour.
     */
    private val shouldRequestPermissions : ArrayList<String> = ArrayList()
    init {
        LoggerImpl.d(TAG, "[CheckPermission] create")
    }

    fun getListener(): OnAuthCheckPermissionListener? {
        return listener
    }

    /**
     * Stores the listener without starting the flow; launchFlow overwrites it again.
     */
    fun setListener(listener: OnAuthCheckPermissionListener) {
        LoggerImpl.d(TAG, "[CheckPermission] setParam")
        CheckPermission.listener = listener
    }

    /**
     * True when no checked permission is denied, including when there are none; stops at the first
     * denied one.
     */
    private fun isPermissionAlreadyGranted(): Boolean {
        val context = Configuration.context
        getPERMISSIONS_THAT_NEED_CHECK().forEach { permission ->
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * Persists IS_CHECKED_PERMISSION as the string "true", which getShouldShowRationalePermissions
     * compares against, then writes the properties out.
     */
    fun checked()
    {
        LoggerImpl.d(TAG, "[CheckPermission] checked")
        Property.INSTANCE.setValue(AuthKeys.IS_CHECKED_PERMISSION, "true")
        Property.INSTANCE.writeProperties()
    }

    /**
     * Once the checked flag is "true", a permission is listed only if the recent activity says a
     * rationale should be shown; before that, every denied checked permission is listed. Example:
     * CAMERA is denied and was never asked. Before checked() it is listed. After checked() it is
     * listed only if shouldShowRequestPermissionRationale returns true, and on Android that call
     * returns false for a permission that was never asked.
     */
    fun getShouldShowRationalePermissions(): ArrayList<String> {
        shouldShowRationalePermissions.clear()

        if (TextUtils.equals("true", Property.INSTANCE.getValue(AuthKeys.IS_CHECKED_PERMISSION))) {
            getPERMISSIONS_THAT_NEED_CHECK().forEach { permission ->
                try {
                    val show = HiveActivity.recentActivity
                        .shouldShowRequestPermissionRationale(permission)
                    LoggerImpl.d(TAG, "[CheckPermission] isChecked: Show a rationale? $show ($permission)")

                    if (show) {
                        shouldShowRationalePermissions.add(permission)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            shouldShowRationalePermissions.addAll(getDeniedPermissions(getPERMISSIONS_THAT_NEED_CHECK()))
        }

        return shouldShowRationalePermissions
    }

    /**
     * Denied members of HIVE_PERMISSIONS. The list is empty unless
     * setEnableRequestStoragePermission has run and the storage permission is not granted.
     */
    fun getShouldRequestPermissions(): ArrayList<String> {
        shouldRequestPermissions.clear()

        shouldRequestPermissions.addAll(getDeniedPermissions(HIVE_PERMISSIONS))
        return shouldRequestPermissions
    }

    /**
     * The list from getShouldShowRationalePermissions is never null, so this is an emptiness test
     * under that method's rules.
     */
    fun isChecked(): Boolean {
        return getShouldShowRationalePermissions().isNullOrEmpty()
    }

    /**
     * Requests the denied HIVE_PERMISSIONS through PlatformHelperImpl without any explanation
     * screen, then notifies the stored listener.
     */
    private fun requestPermissionWithoutPermissionDescription(context: Context) {
        LoggerImpl.d(TAG, "[CheckPermission] requestPermissionWithoutPermissionDescription.")
        PlatformHelperImpl.requestUserPermissions(
            getShouldRequestPermissions().toList(),
            object : PlatformHelper.RequestUserPermissionsListener {
                override fun onRequestUserPermissions(
                    result: ResultAPI,
                    granted: List<String>,
                    denied: List<String>,
                ) {
                    // Called for every result, whatever was granted or denied. The field is read
                    // at callback time, so the latest stored listener is the one notified.
                    listener?.onAuthCheckPermissionListener()
                }
            }
        )
    }

    fun requestPermission(context: Context) {
        LoggerImpl.d(TAG, "[CheckPermission] requestPermission.")
        // Posts to the context's main looper, so the dialog activity is started on the main thread
        // even when this is called from another thread.
        val handler = Handler(context.mainLooper)
        handler.post {
            val intent = Intent(context, UserAgreeDialog::class.java)
            intent.action = CHECK_PERMISSION_ACTION
            context.startActivityCatching(intent)
        }

    }

    /**
     * Adds one storage permission to HIVE_PERMISSIONS: READ_EXTERNAL_STORAGE from API 29 (Q) and
     * WRITE_EXTERNAL_STORAGE below that. Later calls only log.
     */
    fun setEnableRequestStoragePermission() {
        LoggerImpl.d(TAG, "[CheckPermission] setEnableRequestStoragePermission")
        if (!isEnableRequestStoragePermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CheckPermission.HIVE_PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                CheckPermission.HIVE_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            LoggerImpl.d(TAG, "[CheckPermission] storage and Permission List : ${HIVE_PERMISSIONS}")
        }
        // Set after the check, so any later call skips the add.
        isEnableRequestStoragePermission = true
    }

    /**
     * Runs the checks in order, and each branch returns. Below API 23, or when all checked
     * permissions are granted, the listener is called at once. If some permission needs a
     * rationale, the flow either requests directly or shows UserAgreeDialog. Otherwise it requests
     * directly.
     */
    fun launchFlow(context: Context, listener: OnAuthCheckPermissionListener) {
        CheckPermission.listener = listener

        // Runtime permission requests start at API 23 (M); below that, permissions are granted at
        // install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() Build.VERSION.SDK_INT < Build.VERSION_CODES.M")
            listener.onAuthCheckPermissionListener()

            return
        }

        if (isPermissionAlreadyGranted()) {
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() isPermissionAlreadyGranted")
            listener.onAuthCheckPermissionListener()

            return
        }

        // Each call to getShouldShowRationalePermissions rebuilds the list from the current
        // permission state.
        if (getShouldShowRationalePermissions().isNotEmpty()) {
            // Requests directly when a custom permission view was already requested through
            // PermissionImpl, or when the built-in permission view is off. Example:
            // hivePermissionViewOn false makes this true whatever PermissionImpl reports.
            val didCustomRationale = PermissionImpl.hasCalledRequestPermissionViewData() || !ConfigurationImpl.hivePermissionViewOn
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() shouldShowRationalePermissions.isNotEmpty() didCustomRationale: $didCustomRationale")
            if (didCustomRationale) {
                requestPermissionWithoutPermissionDescription(context)
            } else {
                requestPermission(context)
            }

            return
        }

        // Here some checked permission is denied but none needs a rationale. HIVE_PERMISSIONS is
        // then requested directly, and the listener runs from that result.
        if (getShouldShowRationalePermissions().isEmpty()) {
            LoggerImpl.d(TAG, "[CheckPermission] launchFlow() shouldShowRationalePermissions.isEmpty()")
            requestPermissionWithoutPermissionDescription(context)

            return
        }
    }
}
