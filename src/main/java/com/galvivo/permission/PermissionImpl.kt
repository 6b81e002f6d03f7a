package com.galvivo.permission

import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.logger.LoggerImpl

/**
 * Gives the game the permissions the app declares, labelled for its own permission screen. Once
 * the game has asked for them, CheckPermission leaves the SDK's own description dialog out.
 */
object PermissionImpl {
    private val TAG = PermissionImpl::class.java.simpleName

    @Volatile
    private var calledRequestPermissionViewData = false

    fun hasCalledRequestPermissionViewData(): Boolean = calledRequestPermissionViewData

    /**
     * Answers with the data in the game language; an app that declares no permission to show
     * gets AuthV4SkipPermissionView and no data.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        calledRequestPermissionViewData = true
        val data = ConfigurationImpl.getPermissionViewData(HiveLanguage.getEnum(ConfigurationImpl.getHiveLanguage()))
        LoggerImpl.d(TAG, "requestPermissionViewData: ${data.permissions.size} permissions, ${data.commons.size} commons")
        if (data.permissions.isEmpty() && data.commons.isEmpty()) {
            listener.onPermissionViewData(ResultAPI(0, ResultAPI.Code.AuthV4SkipPermissionView), null)
        } else {
            listener.onPermissionViewData(ResultAPI(), data)
        }
    }
}
