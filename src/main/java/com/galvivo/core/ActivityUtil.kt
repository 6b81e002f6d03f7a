package com.galvivo.core

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts intent; a failure (no activity can handle it, a security restriction) goes to onError,
 * or only to the log when there is none.
 */
fun Context.startActivityCatching(intent: Intent, onError: ((Throwable) -> Unit)? = null) {
    try {
        startActivity(intent)
    } catch (e: Exception) {
        onLaunchError(intent, e, onError)
    }
}

/**
 * As [startActivityCatching], with the result delivered to this activity under requestCode.
 */
fun Activity.startActivityForResultCatching(intent: Intent, requestCode: Int, onError: ((Throwable) -> Unit)? = null) {
    try {
        startActivityForResult(intent, requestCode)
    } catch (e: Exception) {
        onLaunchError(intent, e, onError)
    }
}

private fun onLaunchError(intent: Intent, e: Exception, onError: ((Throwable) -> Unit)?) {
    Logger.w("[startActivity] $intent failed: $e")
    onError?.invoke(e)
}
