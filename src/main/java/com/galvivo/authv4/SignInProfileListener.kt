package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.standalone.HiveLifecycle
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * @brief AuthV4GetProfileListener callback
 *
 *        AuthV4.getProfile()을 통해 현재 사용하고 있는 PlayerId에 대해 프로필 데이터 수집 시킴.
 */
internal class SignInProfileListener(private val playerInfo: AuthV4.PlayerInfo,
    private val scope: CoroutineScope,
    private val signInResult: ResultAPI,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val fApiName: String) : AuthV4.AuthV4GetProfileListener
{
    // Sign-in always goes on past this point. The profile result only refreshes the player's name
    // and image.
    override fun onAuthV4GetProfile(getProfileResult: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        if (getProfileResult.isSuccess && profileInfoList != null) // nullable check
        {
            // Only the first profile is read, and it is applied only when its playerId matches.
            profileInfoList.firstOrNull()?.let{ profileInfo ->
                when (playerInfo.playerId == profileInfo.playerId) {
                    true -> {
                        playerInfo.playerName = profileInfo.playerName
                        playerInfo.playerImageUrl = profileInfo.playerImageUrl
                        // The player is persisted first, then AuthV4Impl.playerInfo is replaced.
                        playerInfo.serialize().let { serializedPlayerInfo ->
                            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializedPlayerInfo)
                            Property.INSTANCE.writeProperties()
                            AuthV4Impl.playerInfo = playerInfo
                        }
                    }
                    else -> {}
                }
            }
        }

        // The lifecycle hears about sign-in before the listener does, whatever the profile
        // outcome.
        HiveLifecycle.onSignIn(AuthV4Impl.getAccountV4())

        when (ConfigurationImpl.isAgreementDetermineBaseAccount)
        {
            // This is launched on the scope and not awaited, so it may finish after the listener
            // is called.
            true -> { scope.launch(AuthV4Impl.defaultDispatcher) { AuthV4Impl.requestPromotionDownloadInfo(true) }
            }
            else -> {}
        }

        /*
         * @brief 환불이상 유저인 경우 예외처리.
         */
        when (signInResult.code == ResultAPI.Code.RefundUser)
        {
            // A refund user needs the Repayment module before sign-in can finish.
            true -> { val hiveModuleIapV4 = HiveModuleManager.getHiveModule(Repayment::class.java.name) as? Repayment
                when
                {
                    // Without the module, the player is cleared and the listener gets
                    // CommonLibraryMissing with a null player.
                    hiveModuleIapV4 == null -> //if 없음.
                    { AuthV4Impl.playerInfo = null

                        listener?.onAuthV4SignIn(
                            ResultAPI(-13,
                                ResultAPI.Code.CommonLibraryMissing,
                                "HiveIapV4:Repayment"),
                            null)
                    }

                    else -> hiveModuleIapV4.showRepayment(HiveActivity.recentActivity) {
                        // After repayment, sign-in restarts with AUTO, and the same listener
                        // receives the retry's result.
                        AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, listener)
                    }
                }
            }

            else -> { /*
                         * @brief Hive 계정이 있는 경우에만 GDPR 동의 확인.
                         */
                when (playerInfo.providerInfoData[AuthV4.ProviderType.HIVE] != null)
                {
                    // The listener fires only after the GDPR check calls back.
                    true -> AuthV4Impl.checkGDPRAgreement(playerInfo) {
                        AuthV4Impl.mainLooperHandler.post {

                            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$signInResult")

                            // The signed-in playerId is saved on the main thread just before the
                            // listener is notified.
                            Property.INSTANCE.setValue(AuthV4Keys.OFFLINE_AUTHV4_SIGN_IN_FINISH, playerInfo.playerId.toString())
                            Property.INSTANCE.writeProperties()

                            listener?.onAuthV4SignIn(signInResult, playerInfo)
                        }
                    }

                    else -> { AuthV4Impl.mainLooperHandler.post {

                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$signInResult")

                        Property.INSTANCE.setValue(AuthV4Keys.OFFLINE_AUTHV4_SIGN_IN_FINISH, playerInfo.playerId.toString())
                        Property.INSTANCE.writeProperties()

                        listener?.onAuthV4SignIn(signInResult, playerInfo)
                    } }
                } }
        }
    }
}
