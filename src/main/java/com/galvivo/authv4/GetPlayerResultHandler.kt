/*
 * Turns the data array of a GetPlayer response into ProfileInfo entries and passes them, with the
 * converted ResultAPI, to the callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.profileapi.GetPlayer

/**
 * Profile API를 활용하여 유저 프로필 정보를 수신하는 결과처리함수
 * 내부 SDK 전용
 */
internal class GetPlayerResultHandler(private val callback: (ResultAPI, List<AuthV4.ProfileInfo>?) -> Unit) : Function1<GetPlayer, Unit> {
    override fun invoke(it: GetPlayer) {
        // A failed response gives null, not an empty list, while a success without data gives an
        // empty list.
        val profileInfoList = if (it.response.isSuccess) mutableListOf<AuthV4.ProfileInfo>().also { list ->
            it.response.data?.let { data ->
                for (i: Int in 0 until data.length()) {
                    val info = AuthV4.ProfileInfo()
                    // Each entry is parsed on its own, so a malformed entry is logged and skipped
                    // while the others are kept.
                    try {
                        val obj = data.getJSONObject(i)
                        // player_id is required because getLong throws when it is absent, while
                        // optString lets name and image be missing.
                        info.playerId = obj.getLong("player_id")
                        info.playerName = obj.optString("profile_name")
                        info.playerImageUrl = obj.optString("profile_img")
                        list.add(info)
                    } catch (ex: Exception) {
                        LoggerImpl.w("invalid profile info. : $data")
                    }
                }
            }
        } else {
            null
        }
        callback.invoke(AuthV4Network.toResultAPI(it.response), profileInfoList)
    }
}
