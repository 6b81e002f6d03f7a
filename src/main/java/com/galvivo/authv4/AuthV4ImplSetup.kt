/*
 * Runs the AuthV4 setup sequence on the caller's coroutine scope. It returns early if auth is
 * already initialized or a setup is already running. Otherwise it marks setup as in progress,
 * stores a listener that maps the final result to PlatformSettings, and then works through XML
 * resources, provision metadata, agreement, integration and the IdP list. Network fetches start in
 * pairs with async on the IO dispatcher and are awaited in a fixed order, so any processing step
 * that returns false ends the whole flow with a bare return. Time spent in the agreement and
 * maintenance steps is summed separately and subtracted from the total in the timing logs.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.NetworkSessionDelimiter
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Neither early return uses internalAuthV4SetupListener; both report straight to setupListener on
 * the main thread. In this function, isInProgressSetup is cleared only by the callback given to
 * initializeXmlResources.
 */
internal suspend fun CoroutineScope.setupAuthV4(setupListener: AuthV4.AuthV4SetupListener) {
    val startTime = System.currentTimeMillis()
    // Sums wall time of the metadata-to-agreement span and the maintenance step, for example 1500
    // ms plus 300 ms gives 1800.
    var setupUiDelayedTime = 0L
    if (AuthImpl.isInitialize()) {
        withContext(Dispatchers.Main) {
            // setup has already been completed
            setupListener.onAuthV4SetupListener(ResultAPI(), Setup.PlatformSettings(Setup.SdkType.FULL))
        }
        return
    }
    // A second call during a running setup gets AuthV4InProgressSetup with default
    // PlatformSettings, while the first setup keeps running.
    if (AuthV4Impl.isInProgressSetup) {
        withContext(Dispatchers.Main) {
            setupListener.onAuthV4SetupListener(
                ResultAPI(ResultAPI.Code.AuthV4InProgressSetup, "Setup is already in progress"),
                Setup.PlatformSettings()
            )
        }
        return
    }
    // There is no suspension point between the check above and this assignment, so nothing can run
    // in between within this coroutine.
    AuthV4Impl.isInProgressSetup = true
    NetworkSessionDelimiter.reset()
    // This is read before any coroutine hop, so the stack it inspects is still the caller's.
    val fFApiName = LoggerImpl.getCallMethodName(2)
    // The listener is stored on AuthV4Impl instead of being called here, and later steps finish
    // setup through it. A success with isPlatformBlock() maps to BLOCK, any other success maps to
    // FULL, and failures get default PlatformSettings.
    AuthV4Impl.internalAuthV4SetupListener = { resultApi ->
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fFApiName, "$resultApi")
        if (resultApi.isSuccess) {
            val sdkType = if (resultApi.isPlatformBlock()) {
                Setup.SdkType.BLOCK
            } else if (resultApi.isSuccess()) {
                Setup.SdkType.FULL
            } else {
                Setup.SdkType.NONE
            }
            setupListener.onAuthV4SetupListener(resultApi, Setup.PlatformSettings(sdkType))
        } else {
            setupListener.onAuthV4SetupListener(resultApi, Setup.PlatformSettings())
        }
    }

    // This is fire-and-forget: setup does not wait for the Loglet reset, the config log or the
    // session gateway reset.
    launch(AuthV4Impl.defaultDispatcher) {
        Loglet.resetInstance()
        LoggerImpl.i("config values: ${ConfigurationImpl.getValues()}")
        AuthV4Impl.loginSessionGateway.reset()
    }

    // The lambda passed to initializeXmlResources clears isInProgressSetup, and a false result is
    // turned into false here.
    val xmlResourceAsync = async(AuthV4Impl.defaultDispatcher) {
        if (!AuthV4Impl.initializeXmlResources(
                setupListener
            ) {
                AuthV4Impl.isInProgressSetup = false
            }) return@async false
        return@async true
    }

    // A false result stops setup before any provision request is started.
    if (xmlResourceAsync.await() == false) {
        return // need return. (setting error)
    }

    // The progress callback and third-party guide run on the main thread but are launched, so
    // setup continues without waiting for them.
    launch(AuthV4Impl.defaultDispatcher) {
        withContext(Dispatchers.Main) {
            setupListener.onAuthV4SetupProgress()
            AuthV4Impl.showCheckThirdPartyGuideIfNeeded() // 검수자 가이드 노출을 위한 모달 실행
        }
    }

    // emulator check on the main looper
    AuthV4Impl.mainLooperHandler.post {
        Android.isEmulator()
        AuthV4Impl.checkEmulator()
    }

    // GeoIP is started and never awaited by this flow.
    launch(AuthV4Impl.ioDispatcher) {
        GeoIP.start()
    }

    // Metadata and agreement requests start together so their network time overlaps, but their
    // results are processed strictly in order, metadata first.
    val setupProvisionMetaDataAsync = async(AuthV4Impl.ioDispatcher) {
        return@async AuthV4Impl.setupProvisionMetaData()
    }
    val setupProvisionAgreementAsync = async(AuthV4Impl.ioDispatcher) {
        return@async AuthV4Impl.setupProvisionAgreement()
    }

    // The UI delay span starts before the metadata await, so it also covers waiting for both
    // requests, not only dialogs.
    val getMetaDataResultTimeTrack = System.currentTimeMillis()
    setupProvisionMetaDataAsync.await().also { resultTriple ->
        AuthV4Impl.setMetadataToConfiguration(resultTriple)
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SDK_BEGIN)
        // This returns after the SDK_BEGIN funnel log, so that log is sent even when setup stops
        // here.
        if (AuthV4Impl.processProvisionBlockedCountry(resultTriple) == false) {
            return
        }
    }

    // A null agreement result skips this check and setup continues.
    setupProvisionAgreementAsync.await()?.let { resultTriple ->
        if (AuthV4Impl.processAgreementWithMaintenance(resultTriple) == false) {
            return
        }
    }
    // For example, a track started at 10000 ms and a current time of 11500 ms add 1500 ms.
    setupUiDelayedTime = (System.currentTimeMillis() - getMetaDataResultTimeTrack)

    // Integration and IdP list requests start only after the agreement step has passed.
    val setupProvisionIntegrationAsync = async(AuthV4Impl.ioDispatcher) {
        return@async AuthV4Impl.setupProvisionIntegration()
    }
    val getIDPListAsync = async(AuthV4Impl.ioDispatcher) {
        return@async AuthV4Impl.setupProvisionIpdList()
    }

    setupProvisionIntegrationAsync.await().also { pair ->
        AuthV4Impl.processProvisionIntegration(pair)
        // When agreement is not tied to the base account, the agreement state is reset in a
        // launched coroutine that setup does not await.
        if (ConfigurationImpl.isAgreementDetermineBaseAccount() == false) {
            launch(AuthV4Impl.defaultDispatcher) {
                AuthV4Impl.resetAgreementState()
            }
        }

        // Only maintenance processing is timed here; processProvisionIntegration above is outside
        // the span.
        val getIntegrationResultTimeTrack = System.currentTimeMillis()
        val isMaintenancePassed = AuthV4Impl.processProvisionIntegrationMaintenance(pair)
        // The funnel log is sent before isMaintenancePassed is checked, so it is recorded even
        // when maintenance stops setup.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NOTICE_POPUP)
        if (isMaintenancePassed == false) {
            return
        }
        setupUiDelayedTime += (System.currentTimeMillis() - getIntegrationResultTimeTrack)
    }

    // The IdP list is processed only after integration and maintenance, and a false result ends
    // setup.
    AuthV4Impl.processGetIDPList(getIDPListAsync.await()).also { idpResultTriple ->
        if (idpResultTriple == false) {
            return
        }
    }

    AuthV4Impl.processSignInType()

    // For example, a total of 4000 ms with 1800 ms of UI delay logs a setup flow time of 2200 ms.
    val diffTime = System.currentTimeMillis() - startTime
    LoggerImpl.i("Setup flow ui delayed $setupUiDelayedTime ms")
    LoggerImpl.i("Setup flow time is ${diffTime - setupUiDelayedTime} ms")
    LoggerImpl.i("Setup flow full completed in $diffTime ms")
}
