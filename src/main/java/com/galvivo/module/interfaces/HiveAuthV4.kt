package com.galvivo.module.interfaces

import com.galvivo.AuthV4
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.HashMap

/**
 * Binds this module to the HiveModuleName.AuthV4 registry name.
 */
interface HiveAuthV4 : HiveModule {
    override val hiveModuleName: String
        get() = HiveModuleName.AuthV4
    /**
     * Each read builds a new empty map, so anything put into it is never kept.
     */
    override val versionInfo: Map<String, String>
        get() = HashMap<String, String>()

    fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener)
    fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener)
    fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener)
}
