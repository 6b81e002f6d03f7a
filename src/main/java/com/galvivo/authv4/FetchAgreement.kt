/*
 * Requests the provision agreement over the network, unless configuration says the base account
 * settles agreement; then it skips the request.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl

private suspend fun fetchAgreement(): Triple<*, *, *>? {
    return if (ConfigurationImpl.isAgreementDetermineBaseAccount) {
        LoggerImpl.v(AuthV4.TAG, "[Setup. Skip, provision/get-agreement 통신]")
        // No request is made here, so callers get null without any network call.
        null
    } else {
        LoggerImpl.i(AuthV4.TAG, "[Setup. provision/get-agreement 통신]")
        AuthV4Network.Provision.getAgreement()
    }
}
