// Stand-in for the Adjust SDK's install-referrer receiver (com.adjust.sdk.AdjustReferrerReceiver),
// which no registry here serves. The referrer it receives is kept in Adjust.referrers.
package com.adjust.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AdjustReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.getStringExtra("referrer")?.let { Adjust.referrers.add(it) }
    }
}
