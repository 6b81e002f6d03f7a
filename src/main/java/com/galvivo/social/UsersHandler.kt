/*
 * Builds one profile for each JSON object in the response's uid list, then passes the ResultAPI,
 * the request and that list to the callback.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.Users

internal class UsersHandler(private val callback: (ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit) : (Users) -> Unit {

    override fun invoke(it: Users) {
        val profileHiveList = ArrayList<SocialHive.ProfileHive>()
        val uidListJsonArray = it.response.uidListJsonArray

        // If the array is missing, the list stays empty, so the callback always gets a list and
        // never null.
        if (null != uidListJsonArray) {
            val arrayLength = uidListJsonArray.length()

            for (i in 0 until arrayLength) {
                val jsonObject = uidListJsonArray.optJSONObject(i)

                // optJSONObject returns null for entries that are not objects, and those are
                // skipped; three entries with one string among them give two profiles.
                if (null != jsonObject) {
                    profileHiveList.add(HiveGraph.toProfileHive(jsonObject))
                }
            }
        }

        callback.invoke(HiveGraph.toResultAPI(it.response), it, profileHiveList)
    }
}
