/*
 * Forwards an invitations response to an AsyncRequestListener. Success sends a fresh ResultAPI()
 * with the JSON; failure sends a GetFriends network-error code and null data.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive

import org.json.JSONObject

class InvitationsCallback(private val listener : SocialHive.AsyncRequestListener) : (ResultAPI, JSONObject) -> Unit {
    override fun invoke(resultApi: ResultAPI, jsonData: JSONObject) {
        if(resultApi.isSuccess){
            listener.onComplete(ResultAPI(), jsonData)
        }else{
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, ""), null)
        }
    }
}
