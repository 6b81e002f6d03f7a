package com.galvivo.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

/**
 * The HiveUiActivity that launches ask for with "hive_ui_clear_background": the same forwarding,
 * over an opaque background instead of the dimmed view of the activity behind.
 */
internal class HiveUiNonClearActivity : HiveUiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
    }
}
