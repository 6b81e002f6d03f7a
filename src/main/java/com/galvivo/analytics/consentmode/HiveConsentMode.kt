/*
 * The SDK's consent-mode module: a plain dialog with the mode's title, company, privacy-policy
 * link and, for each form, a data-usage and a personalization choice. On closing, each form's
 * choices become a status stamped by the form's retention period, kept in Property.
 */
package com.galvivo.analytics.consentmode

import android.app.Activity
import android.app.AlertDialog
import android.text.util.Linkify
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.galvivo.Analytics
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.module.interfaces.analytics.ConsentMode
import org.json.JSONObject

internal class HiveConsentMode : ConsentMode {
    private var defaultPrivacyPolicyUrl = ""

    override fun getVersionInfo(): Map<String, String> = emptyMap()

    override fun setDefaultPrivacyPolicyUrl(url: String) {
        defaultPrivacyPolicyUrl = url
    }

    override fun showConsentMode(activity: Activity, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener) {
        if (consentMode == null) return listener.onConsentModeDismissed(ResultAPI(ResultAPI.Code.CommonUnknown, "no consent mode"), emptyList())
        activity.runOnUiThread {
            val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0) }
            fun text(value: String) = TextView(activity).apply { text = value }.also { content.addView(it) }
            text(consentMode.companyName)
            Linkify.addLinks(text(consentMode.privacyPolicy.ifBlank { defaultPrivacyPolicyUrl }), Linkify.WEB_URLS)
            fun choice(title: String, description: String, granted: Boolean): CheckBox =
                CheckBox(activity).apply { text = title; isChecked = granted }.also { content.addView(it); text(description) }
            val choices = consentMode.formList.map { form ->
                val kept = kept(form.providerName) ?: form.consentStatus
                Triple(form, choice(form.dataUsageTitle, form.dataUsageDescription, kept.isGrantedDataUsage),
                    choice(form.personalizationTitle, form.personalizationDescription, kept.isGrantedPersonalization))
            }
            AlertDialog.Builder(activity)
                .setTitle(consentMode.title)
                .setView(ScrollView(activity).apply { addView(content) })
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener {
                    val statuses = choices.map { (form, dataUsage, personalization) ->
                        Analytics.ConsentMode.ConsentStatus(form.providerName).apply {
                            if (dataUsage.isChecked) grantDataUsage()
                            if (personalization.isChecked) grantPersonalization()
                            consent(form.retentionPeriod)
                            Property.setValue(KEY + providerName, toJson().toString())
                        }
                    }
                    Property.writeProperties()
                    listener.onConsentModeDismissed(ResultAPI(), statuses)
                }
                .show()
        }
    }

    /**
     * Shows the dialog when a form has no kept status or its status has expired; else answers at
     * once with the kept statuses. No consent management platform is here, so checkCmp changes nothing.
     */
    override fun showConsentModeIfRequire(activity: Activity, checkCmp: Boolean, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener) {
        val kept = consentMode?.formList?.map { kept(it.providerName) }
        if (kept == null || kept.any { it == null || it.isExpired }) showConsentMode(activity, consentMode, listener)
        else listener.onConsentModeDismissed(ResultAPI(), kept.filterNotNull())
    }

    private fun kept(providerName: String): Analytics.ConsentMode.ConsentStatus? =
        Property.getValue(KEY + providerName)?.let { Analytics.ConsentMode.ConsentStatus.fromJson(JSONObject(it)) }

    private companion object {
        const val KEY = "analytics.consent_status."
    }
}
