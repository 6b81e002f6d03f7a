package com.galvivo.permission

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.galvivo.logger.LoggerImpl

/**
 * Started by CheckPermission (action CHECK_PERMISSION_ACTION): tells the user which permissions the
 * game asks for and why, asks for them, marks the check done and hands back to CheckPermission's
 * listener, then ends.
 */
class UserAgreeDialog : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent?.action != CheckPermission.CHECK_PERMISSION_ACTION) {
            finish()
            return
        }
        val permissions = CheckPermission.getShouldRequestPermissions()
        if (permissions.isEmpty()) {
            done()
            return
        }
        AlertDialog.Builder(this)
            .setMessage(permissions.joinToString("\n") { it.substringAfterLast('.') })
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                requestPermissions(permissions.toTypedArray(), CheckPermission.CHECK_PERMISSION_REQUEST_CODE)
            }
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CheckPermission.CHECK_PERMISSION_REQUEST_CODE) done()
    }

    private fun done() {
        LoggerImpl.d(CheckPermission.TAG, "[UserAgreeDialog] done")
        CheckPermission.checked()
        finish()
        CheckPermission.listener?.onAuthCheckPermissionListener()
    }
}
