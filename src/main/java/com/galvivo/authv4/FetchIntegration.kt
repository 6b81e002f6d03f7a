/*
 * Suspends on AuthV4Network.Provision.integration() and returns its result unchanged to callers.
 */
package com.galvivo.authv4

private suspend fun fetchIntegration() =
    AuthV4Network.Provision.integration()
