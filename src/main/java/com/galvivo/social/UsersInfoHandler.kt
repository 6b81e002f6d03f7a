/*
 * Turns a UsersInfo response into profiles, one per JSON object in its uid list, and hands the
 * callback the converted ResultAPI, the raw response and that list.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UsersInfo

internal class UsersInfoHandler(
    private val callback: (ResultAPI, UsersInfo, List<SocialHive.ProfileHive>) -> Unit
) : (UsersInfo) -> Unit {

    override fun invoke(it: UsersInfo) {
        val userList = mutableListOf<SocialHive.ProfileHive>()
        val array = it.response.uidListJsonArray
        // With no array the callback still runs, with an empty list.
        if (array != null) {
            for (i in 0 until array.length()) {
                val jobj = array.optJSONObject(i)
                if (jobj != null) {
                    userList.add(HiveGraph.toProfileHive(jobj))
                }
            }
        }

        callback.invoke(HiveGraph.toResultAPI(it.response), it, userList)
    }
}
