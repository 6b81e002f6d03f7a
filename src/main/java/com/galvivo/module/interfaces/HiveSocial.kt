package com.galvivo.module.interfaces

import com.galvivo.SocialHive
import com.galvivo.module.HiveModule

/**
 * Module of the older social API (SocialHiveImpl).
 */
interface HiveSocial : HiveModule {
    override fun getHiveModuleName(): String = HiveSocial::class.java.name
    override fun getVersionInfo(): Map<String, String> = HashMap()

    /**
     * Returns 0 when the dialog is shown, or a negative code when it cannot be.
     */
    fun showHiveDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener): Int
    fun showHiveDialog(
        hiveDialogType: SocialHive.HiveDialogType,
        vid: String,
        additionalInfo: String?,
        listener: SocialHive.ShowHiveDialogListener
    )
}
