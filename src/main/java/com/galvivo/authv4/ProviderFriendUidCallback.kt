package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.authv4.GetIdpUid
import java.util.concurrent.CountDownLatch

/**
 * Answer of one getIdpUid request of the provider friends lookup: adds the friend's
 * provider user id -> player id pairs to uidMap, then releases both the per-request wait of the
 * sending loop and one count of getProfileLatch. A failed request adds nothing.
 */
internal class ProviderFriendUidCallback(
    private val uidMap: HashMap<String, Long>,
    private val fApiName: String,
    private val getProfileLatch: CountDownLatch
) : (ResultAPI, GetIdpUid, Map<String, Long>) -> Unit {
    override fun invoke(resultApi: ResultAPI, getIdpUid: GetIdpUid, idpUidMap: Map<String, Long>) {
        if (resultApi.isSuccess) {
            uidMap.putAll(idpUidMap)
        } else {
            LoggerImpl.w(AuthV4.TAG, "[$fApiName] getIdpUid failed: $resultApi")
        }
        getProfileLatch.countDown()
        AuthV4Network.GetIdpUidCountDown.loopLatch?.countDown()
    }
}
