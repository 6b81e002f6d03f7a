package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class DeviceCheckResumer(private val cont: CancellableContinuation<ResultAPI>): (ResultAPI) -> Unit
{
    override fun invoke(checkDeviceResult: ResultAPI) {
        LoggerImpl.i(AuthV4.TAG, "checkDeviceResult: $checkDeviceResult")

        // A failure is passed through as is, and any success becomes a default ResultAPI().
        when (checkDeviceResult.isFailure)
        {
            true ->
            {
                // The isActive check skips a cancelled or already completed continuation, where
                // resuming would throw.
                if (cont.isActive) cont.resume(checkDeviceResult)
            }

            else ->
            {
                if (cont.isActive) cont.resume(ResultAPI())
            }
        }
    }
}
