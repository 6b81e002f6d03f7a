/*
 * Handles the result of a player delete request. It first clears the in-progress sign flag. On
 * failure it reports through onSignOutFinish with fApiName; on success it goes on to signOut with
 * the same listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.PlayerDelete

/**
 * @property fApiName 함수 이름.
 * @property listener 사용자 콜백.
 */
internal class OnPlayerDelete(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignOutListener?
): (ResultAPI, PlayerDelete) -> Unit {

    override fun invoke(resultAPI: ResultAPI, delete: PlayerDelete) {
        LoggerImpl.d(AuthV4.TAG, "[delete] Result: $resultAPI")

        // 계정 연결 진행 초기화.
        AuthV4Impl.isInProgressSign = false
        // 실패 결과 반환.
        if (resultAPI.isFailure) {
            AuthV4Impl.onSignOutFinish(
                resultAPI,
                fApiName,
                listener
            )
        } else {
            AuthV4Impl.signOut(listener)
        }
    }
}
