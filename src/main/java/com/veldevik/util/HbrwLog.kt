/*
 * Routes logging through android.util.Log with a debug switch: v, d and both w overloads write
 * only while HbrwSDK.IsDebug is true, whereas i and e always write. toast shows a long Toast using
 * HbrwSDK's mainActivity as its context.
 */
package com.veldevik.util

import android.util.Log
import android.widget.Toast

import com.veldevik.HbrwSDK

import org.json.JSONObject

class HbrwLog {
    companion object {
        /**
         * JvmStatic exposes these as static methods so Java callers can write HbrwLog.d without
         * going through Companion.
         */
        @JvmStatic
        fun v(tag: String, msg: String) {
            if (HbrwSDK.IsDebug) Log.v(tag, msg)
        }
        @JvmStatic
        fun d(tag: String, msg: String) {
            if (HbrwSDK.IsDebug) Log.d(tag, msg)
        }
        @JvmStatic
        fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }
        @JvmStatic
        fun w(tag: String, msg: String) {
            if (HbrwSDK.IsDebug) Log.w(tag, msg)
        }
        @JvmStatic
        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        @JvmStatic
        fun d(tag: String, json: JSONObject) {
            if (HbrwSDK.IsDebug) Log.d(tag, json.toString())
        }
        @JvmStatic
        fun w(tag: String, msg: String, e: Exception) {
            if (HbrwSDK.IsDebug) Log.w(tag, msg, e)
        }

        @JvmStatic
        fun toast(message: String) {
            // Toast needs a thread with a Looper, normally the main thread.
            Toast.makeText(
                HbrwSDK.getInstance().mainActivity,
                message,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
