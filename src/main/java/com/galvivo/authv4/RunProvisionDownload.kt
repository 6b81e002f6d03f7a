/*
 * Suspends only to delegate to AuthV4Impl.requestProvisionDownload(), returning nothing.
 */
package com.galvivo.authv4

private suspend fun runProvisionDownload() {
    AuthV4Impl.requestProvisionDownload()
}
