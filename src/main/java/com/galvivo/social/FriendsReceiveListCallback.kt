/*
 * Converts a finished FriendsReceiveList request into a ResultAPI and delivers it either to a
 * plain callback or to an AsyncRequestListener, whichever constructor supplied. The one-argument
 * invoke converts the response, then forwards to the callback, or to this object's two-argument
 * invoke when no callback was given.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList

internal class FriendsReceiveListCallback private constructor(
    private val callback: ((ResultAPI, FriendsReceiveList) -> Unit)?,
    private val listener: SocialHive.AsyncRequestListener?
) : (FriendsReceiveList) -> Unit, (ResultAPI, FriendsReceiveList) -> Unit {

    constructor(callback: (ResultAPI, FriendsReceiveList) -> Unit) : this(callback, null)

    /** Made with a listener, this object is its own callback: it converts and then answers. */
    constructor(listener: SocialHive.AsyncRequestListener) : this(null, listener)

    override fun invoke(p: FriendsReceiveList) {
        (callback ?: this).invoke(HiveGraph.toResultAPI(p.response), p)
    }

    override fun invoke(resultApi: ResultAPI, friendsReceiveList: FriendsReceiveList) {
        // Built with a plain callback, this object has no listener, so nothing is reported here.
        val listener = listener ?: return
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsReceiveList.response.contentJSONObject)
        } else {
            // On failure the listener gets a fixed network-error code with an empty message, yet
            // still receives the response's content JSON.
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsReceiveList, ""), friendsReceiveList.response.contentJSONObject)
        }
    }
}
