package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.GetMaintenance

/**
 * Provision API를 활용하여 Maintenance 정보를 수신하는 GetMaintenance 요청 객체를 생성하는 팩토리함수
 */
object GetMaintenanceRequestFactory : Function0<ProtocolRequest> {
    /**
     * Each call builds a new GetMaintenance reflectively and needs a no-arg constructor.
     */
    override fun invoke(): ProtocolRequest = GetMaintenance::class.java.getDeclaredConstructor().newInstance()
}
