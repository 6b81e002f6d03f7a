package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * The provider's friend list for getProviderFriendsList: the friends' provider user ids go to
 * friendUids for the player id lookup that waits on latch. A failure or an empty list is reported
 * to listener here (the lookup then finds no uids and reports nothing).
 */
internal class ProviderFriendsCallback(
    private val friendUids: Ref.ObjectRef<ArrayList<String>>,
    private val listener: AuthV4.AuthV4ProviderFriendsListener,
    private val providerType: AuthV4.ProviderType,
    private val latch: CountDownLatch
) : AuthV4ProviderAdapter.ProviderFriendsListener {
    override fun onProviderFriendsListener(result: ResultAPI, friends: ArrayList<String>?) {
        LoggerImpl.i(AuthV4.TAG, "[getProviderFriendsList] $providerType friends: ${friends?.size}, $result")
        if (result.isSuccess && !friends.isNullOrEmpty()) {
            friendUids.element = friends
        } else {
            val failure = if (result.isFailure) result else ResultAPI(
                ResultAPI.RESULT_FAILED,
                ResultAPI.Code.AuthV4FailedGetPlayerFriends,
                "[getProviderFriendsList] no friends from $providerType."
            )
            AuthV4Impl.mainLooperHandler.post { listener.onGetProviderFriendsList(failure, providerType, null) }
        }
        latch.countDown()
    }
}
