/*
 * Resets the SDK once a logout completes, whatever its result. It notifies HiveLifecycle, deletes
 * the property file, marks initialize false and clears the state held in memory.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

internal class ResetLogoutListener : Auth.AuthLogoutListener {

    override fun onAuthLogout(result: ResultAPI) {
        HiveLifecycle.onReset()

        // Delete property file
        Property.INSTANCE.deletePropertyFile()

        // Reset variables
        AuthImpl.setInitialize(false)
        AuthImpl.memoryReset()
    }
}
