package com.galvivo.service.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.core.widget.ContentLoadingProgressBar
import com.galvivo.service.R
import com.galvivo.ui.view.HiveAnimationButton

/**
 * The views of layout hive_authv4_adult_confirm_dialog, found once when it is inflated.
 */
class HiveAuthv4AdultConfirmDialogBinding private constructor(val root: View) {
    val hiveAdultConfirmCloseBtn: HiveAnimationButton = root.findViewById(R.id.hive_adult_confirm_close_btn)
    val hiveAdultConfirmGobackBtn: HiveAnimationButton = root.findViewById(R.id.hive_adult_confirm_goback_btn)
    val hiveAdultConfirmGobackDeactiveBtn: HiveAnimationButton = root.findViewById(R.id.hive_adult_confirm_goback_deactive_btn)
    val hiveAdultConfirmWebview: WebView = root.findViewById(R.id.hive_adult_confirm_webview)
    val hiveAdultConfirmWebviewSpinner: ContentLoadingProgressBar = root.findViewById(R.id.hive_adult_confirm_webview_spinner)

    companion object {
        fun inflate(inflater: LayoutInflater): HiveAuthv4AdultConfirmDialogBinding =
            HiveAuthv4AdultConfirmDialogBinding(inflater.inflate(R.layout.hive_authv4_adult_confirm_dialog, null, false))
    }
}
