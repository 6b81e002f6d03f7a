package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl

/**
 * @brief 계정관련 약관 동의 상태 조회
 */
internal suspend fun agreementDetermineBasePlayerFlow(playerInfo: AuthV4.PlayerInfo): Pair<ResultAPI, AgreementDetermineBasePlayer>?
{
    // When the configuration disables this check, no request is sent and null is returned, so
    // callers must handle null.
    if (!ConfigurationImpl.isAgreementDetermineBaseAccount)
    {

        LoggerImpl.i(AuthV4.TAG, "[onSignInFinish. Skip, /provision/agreement-determine-base-player 통신]")

        return null
    }

    LoggerImpl.i(AuthV4.TAG, "[onSignInFinish. /provision/agreement-determine-base-player 통신]")

    return AuthV4Network.Provision.agreementDetermineBasePlayer(playerInfo)
}
