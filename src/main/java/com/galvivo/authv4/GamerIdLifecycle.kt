package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4GamerIdView
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Hosts the gamer-id page at url, posting postData, and hands its result and the player it
 * returns to onDismiss before finishing the activity.
 */
internal class GamerIdLifecycle(
    private val url: String,
    private val postData: JSONObject,
    private val onDismiss: (ResultAPI, String) -> Unit
) : OnActivityLifecycle() {

    lateinit var gamerIdView: AuthV4GamerIdView

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        gamerIdView = AuthV4GamerIdView(activity, url, postData, object : AuthV4GamerIdView.DismissListener {
            override fun onDismiss(resultAPI: ResultAPI, player: String) {
                onDismiss.invoke(resultAPI, player)
                activity.finish()
            }
        })
        gamerIdView.show()
    }

    override fun onBackPressed(): Boolean = gamerIdView.onBackPressed()

    companion object {
        /** Opens the gamer-id page over the latest activity, from the main looper, on a clear background. */
        fun show(url: String, postData: JSONObject, onDismiss: (ResultAPI, String) -> Unit) {
            val intent = Intent().apply { putExtra("hive_ui_clear_background", true) }
            AuthV4Impl.mainLooperHandler.post {
                HiveUiActivity.launch(HiveActivity.recentActivity, intent, GamerIdLifecycle(url, postData, onDismiss))
            }
        }
    }
}
