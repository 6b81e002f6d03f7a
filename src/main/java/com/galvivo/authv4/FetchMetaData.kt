/*
 * Logs an info line, then suspends on the provision metadata-init-interaction request and returns
 * its result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.logger.LoggerImpl

private suspend fun fetchMetaData(): Any? {
    LoggerImpl.i(AuthV4.TAG, "[Setup. /provision/metadata-init-interaction 통신]")
    return AuthV4Network.Provision.getMetadataInitInteraction()
}
