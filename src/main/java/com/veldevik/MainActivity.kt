package com.veldevik

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.veldevik.hive.HbrwHive

/** The launcher: registers itself with HbrwSDK and forwards its lifecycle to the bridge. */
class MainActivity : ComponentActivity() {
    lateinit var hive: HbrwHive
        private set

    override fun attachBaseContext(newBase: Context) {
        HbrwSDK.getInstance().mainActivity = this
        hive = HbrwHive(newBase.getString(R.string.hive_certification_key))
        super.attachBaseContext(hive.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hive.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        hive.onStart()
    }

    override fun onRestart() {
        super.onRestart()
        hive.onRestart()
    }

    override fun onResume() {
        super.onResume()
        hive.onResume()
    }

    override fun onPause() {
        hive.onPause()
        super.onPause()
    }

    override fun onStop() {
        hive.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        hive.onDestroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        hive.onNewIntent(intent)
    }

    @Deprecated("Forwarded to the SDK, which still uses activity results")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        hive.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Forwarded to the SDK, which still uses permission results")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        hive.onRequestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hive.onWindowFocusChanged(hasFocus)
    }
}
