/*
 * Turns a uid-based user-info response into profiles for a ProfileListener. Failures and empty
 * lists are reported at once. Otherwise a background thread requests extended data in pages of 300
 * uids, copies image and name onto matching profiles, caches the list and passes it on.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.socialapi.UsersInfo

/**
 * uid 목록 기준 유저 정보 요청 결과를 처리
 */
class UidListInfoCallback (private val listener: SocialHive.ProfileListener,
  private val uidToVidMap: ArrayMap<String, String>) : (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(resultApi: ResultAPI, users: UsersInfo, profileList: ArrayList<SocialHive.ProfileHive>) {
        // Failure is reported with code -8 and the server's error message, and no profile list.
        if(resultApi.isFailure) {
            listener.onProfile(
                    ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, users.response.errorMsg),
                    null
            )
            return
        }

        // An empty list is treated as a failure rather than an empty success.
        if(profileList.size == 0) {
            listener.onProfile(
                    ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetProfiles, "ProfileList is empty."),
                    null
            )
            return
        }

        // HIVE 서버가 한번에 응답하는 최대 사이즈로 나누어서 요청하기 위해
        Thread {
            // 한 페이지는 300 개로 제한한다.
            val uidListPages =
                    1 + (if (uidToVidMap.size > 300) (uidToVidMap.size / 300) else 0)
            LoggerImpl.i(
                    """[SocialHiveImpl] requestUsersInfoWithUidList, uidToVidMap.size : ${uidToVidMap.size}, uidListPages : $uidListPages"""
            )
            // The page count is one plus size/300, but only above 300: 300 uids give 1 page, 301
            // give 2, and 600 give 3.
            for (pageCnt in 0 until uidListPages) {
                LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, pageCnt : $pageCnt")
                val keys: Set<String> = uidToVidMap.keys
                // The key array is rebuilt for each page before slicing.
                val uidList = keys.toTypedArray()

                val targetUidList = SocialHiveImpl.getPagedUidList(uidList, pageCnt, 300)
                LoggerImpl.dL("[SocialHiveImpl] requestUsersInfoWithUidList, targetUidList.size : " + targetUidList.size)
                // Empty slices send no request.
                if (targetUidList.isNotEmpty()) {
                    HiveGraph.profileGetUserEx(targetUidList) { resultCode, profileGetUser, profileGetUserList ->
                        if (resultCode == 0) {
                            // 친구 정보 업데이트
                            for (profile in profileGetUserList) {
                                for (userProfile in profileList) {
                                    // Every profile whose uid equals the returned userId is
                                    // updated in place, so duplicates all receive the same data.
                                    if (userProfile.uid.equals(profile.userId)) {
                                        userProfile.profileImageUrl = profile.profileImg
                                        userProfile.userName = profile.profileName
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // profile 정보 캐시에 저장함
            HiveUserCache.addProfiles(profileList)
            // The listener gets a default ResultAPI and the same list that was passed in.
            listener.onProfile(ResultAPI(), profileList)
        }.start()
    }
}
