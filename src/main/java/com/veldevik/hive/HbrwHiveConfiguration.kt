/*
 * Passes the permission list to PlatformHelper.requestUserPermissions and delivers the outcome
 * through a listener that wraps the callback.
 */
package com.veldevik.hive

import com.veldevik.SdkBinderCallback
import com.galvivo.PlatformHelper

class HbrwHiveConfiguration {

    fun requestPermissions(permissions: List<String>, callback: SdkBinderCallback) {
        PlatformHelper.requestUserPermissions(permissions,
                HbrwHiveConfigurationRequestPermissionsListener(callback))
    }
}
