/*
 * Suspends on AuthV4Network.idp() and returns its result unchanged to callers.
 */
package com.galvivo.authv4

private suspend fun fetchIdp() =
    AuthV4Network.idp()
