package com.galvivo.platformhelper

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.galvivo.HiveActivity
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.authv4.appupdate.AppUpdate
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.common.HiveUi
import com.galvivo.ui.common.model.HiveFullscreenViewData

/**
 * Runs PlatformHelper's calls on the game's current activity. Permission requests and the share
 * sheet answer through that activity's results, which HiveSdkLifecycle hands on here.
 */
object PlatformHelperImpl {
    private val TAG = PlatformHelperImpl::class.java.simpleName
    private const val REQUEST_PERMISSIONS_REQUEST_CODE = 31113
    private const val SHARE_REQUEST_CODE = 31114

    private class PendingPermissions(
        val granted: List<String>,
        val asked: List<String>,
        val listener: PlatformHelper.RequestUserPermissionsListener,
    )

    private var pendingPermissions: PendingPermissions? = null
    private var pendingShare: PlatformHelper.PlatformHelperListener? = null

    fun completeUpdate(completeState: Int) = AppUpdate.completeUpdate(completeState)

    /**
     * Permissions already held are answered as granted without asking; the rest are asked for at
     * once. Only one request runs at a time.
     */
    fun requestUserPermissions(requests: List<String>, listener: PlatformHelper.RequestUserPermissionsListener) {
        if (!HiveActivity.isActivityInitialized) {
            listener.onRequestUserPermissions(ResultAPI(-7, ResultAPI.Code.CommonUnknown, "no activity"), emptyList(), requests)
            return
        }
        val activity = HiveActivity.recentActivity
        val (granted, toAsk) = requests.distinct().partition {
            activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        if (toAsk.isEmpty()) {
            listener.onRequestUserPermissions(ResultAPI(), granted, emptyList())
            return
        }
        if (pendingPermissions != null) {
            listener.onRequestUserPermissions(ResultAPI(-3, ResultAPI.Code.CommonUnknown, "a permission request is in progress"), granted, toAsk)
            return
        }
        LoggerImpl.d(TAG, "requestUserPermissions: $toAsk")
        pendingPermissions = PendingPermissions(granted, toAsk, listener)
        activity.requestPermissions(toAsk.toTypedArray(), REQUEST_PERMISSIONS_REQUEST_CODE)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSIONS_REQUEST_CODE) return
        val pending = pendingPermissions ?: return
        pendingPermissions = null
        val granted = pending.granted.toMutableList()
        // An interrupted request comes back with no results: everything asked for counts as denied.
        permissions.forEachIndexed { index, permission ->
            if (grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED) granted.add(permission)
        }
        pending.listener.onRequestUserPermissions(ResultAPI(), granted, pending.asked - granted.toSet())
    }

    /**
     * Opens the system share sheet. The listener hears false when it cannot open, true when the
     * chosen app reports success, and null when the outcome is not known.
     */
    fun share(platformShare: PlatformShare, listener: PlatformHelper.PlatformHelperListener) {
        if (!HiveActivity.isActivityInitialized) {
            listener.onShare(false)
            return
        }
        val intent = when {
            platformShare.shareType == PlatformShare.ShareType.MEDIA && platformShare.media.size > 1 ->
                Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Uri>(platformShare.media))
            platformShare.shareType == PlatformShare.ShareType.MEDIA && platformShare.media.size == 1 ->
                Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, platformShare.media[0])
            platformShare.shareType == PlatformShare.ShareType.TEXT && !platformShare.text.isNullOrEmpty() ->
                Intent(Intent.ACTION_SEND)
            else -> {
                LoggerImpl.w(TAG, "share: nothing to share $platformShare")
                listener.onShare(false)
                return
            }
        }
        val activity = HiveActivity.recentActivity
        intent.type = if (platformShare.shareType == PlatformShare.ShareType.MEDIA) {
            platformShare.media.map { activity.contentResolver.getType(it) ?: "*/*" }.distinct().singleOrNull() ?: "*/*"
        } else {
            "text/plain"
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        platformShare.subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        platformShare.text?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        try {
            pendingShare = listener
            activity.startActivityForResult(Intent.createChooser(intent, platformShare.subject), SHARE_REQUEST_CODE)
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "share: ${e.message}")
            pendingShare = null
            listener.onShare(false)
        }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != SHARE_REQUEST_CODE) return
        val listener = pendingShare ?: return
        pendingShare = null
        listener.onShare(if (resultCode == Activity.RESULT_OK) true else null)
    }

    /**
     * Shows the page in the SDK's full-screen web view; the listener hears when it is closed.
     */
    fun showInAppBrowser(param: PlatformHelper.InAppBrowserParam, listener: PlatformHelper.InAppBrowserListener) {
        val scheme = Uri.parse(param.url).scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            listener.onInAppBrowser(ResultAPI(ResultAPI.Code.CommonUnknown, "invalid url: ${param.url}"))
            return
        }
        if (!HiveActivity.isActivityInitialized) {
            listener.onInAppBrowser(ResultAPI(-7, ResultAPI.Code.CommonUnknown, "no activity"))
            return
        }
        HiveUi(HiveActivity.recentActivity, HiveFullscreenViewData(param.url, "", SchemeHandler(), null))
            .addOnClosedListener { listener.onInAppBrowser(ResultAPI()) }
            .show()
    }
}
