/*
 * Converts a GetMaintenance reply into a ResultAPI and a list of maintenance entries, then hands
 * both, with the request object, to the callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.provision.GetMaintenance

/**
 * Provision API를 활용하여 Maintenance 정보를 수신하는 결과처리함수
 * 내부 SDK 전용
 */
internal class GetMaintenanceResultHandler(private val callback: (ResultAPI, GetMaintenance, List<AuthV4.AuthV4MaintenanceInfo>) -> Unit) : Function1<GetMaintenance, Unit> {
    override fun invoke(it: GetMaintenance) {
        val resultAPI = AuthV4Network.toResultAPI(it.response)
        // Maintenance data is parsed only when the result succeeded; a failed result is passed on
        // with an empty list.
        val maintenanceInfoList = if (resultAPI.isSuccess) try {
            val data = it.response.maintenanceInfoJSONArray
            if (data != null) {
                AuthV4Network.getMaintenanceInfoList(it.response, data)
            } else {
                mutableListOf()
            }
        } catch (ex: Exception) {
            // Any parse failure replaces the result with code -8 and AuthV4InvalidResponseData and
            // sends an empty list; the early return skips the final callback.
            val errMsg = "ResponseProvisionMaintenance Exception: $ex, \n${AuthV4Network.Provision}"
            LoggerImpl.w(errMsg)
            return callback.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid Maintenance data: $errMsg"), it, mutableListOf())
        } else {
            mutableListOf()
        }
        callback.invoke(resultAPI, it, maintenanceInfoList)
    }
}
