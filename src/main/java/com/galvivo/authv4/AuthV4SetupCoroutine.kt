package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The AuthV4 setup run on AuthV4Impl's setup scope: configuration XML, provision metadata and
 * agreement, integration (device id) and the IdP list, then the sign-in type. Requests start in
 * pairs and are processed in order; a step that fails has already told the listener (through
 * AuthV4Impl.internalAuthV4SetupListener) and ends the run.
 */
internal class AuthV4SetupCoroutine(private val setupListener: AuthV4.AuthV4SetupListener?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val listener = setupListener ?: run {
            LoggerImpl.e(AuthV4.TAG, "[setup] AuthV4SetupListener is null")
            return
        }
        // A second setup while one runs is refused; the first keeps running.
        if (AuthV4Impl.isInProgressSetup) {
            withContext(Dispatchers.Main) {
                listener.onAuthV4Setup(ResultAPI(-3, ResultAPI.Code.AuthV4InProgressSetup, "Setup is already in progress"), false, null, null)
            }
            return
        }
        AuthV4Impl.isInProgressSetup = true
        AuthV4Impl.internalAuthV4SetupListener = object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) {
                AuthV4Impl.isInProgressSetup = false
                LoggerImpl.i(AuthV4.TAG, "[Setup. finished] $result")
                listener.onAuthV4Setup(result, isAutoSignIn, did, providerTypeList)
            }
        }

        // A configuration error is reported by parseXmlConfiguration itself.
        if (!parseXmlConfiguration(listener)) return

        val metadataAsync = scope.async(AuthV4Impl.ioDispatcher) { AuthV4Network.Provision.getMetadataInitInteraction(true) }
        val agreementAsync = scope.async(AuthV4Impl.ioDispatcher) {
            if (ConfigurationImpl.isAgreementDetermineBaseAccount()) null else AuthV4Network.Provision.getAgreement()
        }
        metadataAsync.await().let {
            AuthV4Impl.setMetadataToConfiguration(it)
            if (AuthV4Impl.processProvisionBlockedCountry(it) == false) return
        }
        agreementAsync.await()?.let {
            if (AuthV4Impl.processAgreementWithMaintenance(it) == false) return
        }

        val integrationAsync = scope.async(AuthV4Impl.ioDispatcher) { AuthV4Network.Provision.integration() }
        val idpAsync = scope.async(AuthV4Impl.ioDispatcher) { AuthV4Network.idp() }
        integrationAsync.await().let {
            AuthV4Impl.processProvisionIntegration(it)
            if (!AuthV4Impl.processProvisionIntegrationMaintenance(it)) return
        }
        if (!AuthV4Impl.processGetIDPList(idpAsync.await())) return

        // The download record needs the device id that integration stored; setup does not wait for it.
        scope.launch(AuthV4Impl.ioDispatcher) { AuthV4Impl.requestProvisionDownload() }
        AuthV4Impl.processSignInType()
    }
}
