/*
 * Builds a vid-based profile list for a ProfileListener. Past the failure and empty checks, a
 * background thread pages uids by 300, fills matching profiles with image, name and vid, caches
 * them, and adds placeholders for vids left unmatched.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.protocol.socialapi.UsersInfo

/**
 * vid 목록 기준 유저 정보 요청 결과를 처리
 */
class VidListInfoCallback (private val listener: SocialHive.ProfileListener,
   private val uidToVidMap: ArrayMap<String, String>,
   private val filteredVidList: ArrayList<String>) : (ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit {
    override fun invoke(resultApi: ResultAPI, users: UsersInfo, profileList: ArrayList<SocialHive.ProfileHive>) {
        // Failure carries code -8 and the server's error message, with no list.
        if(resultApi.isFailure) {
            listener.onProfile(
                    ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, users.response.errorMsg),
                    null
            )
            return
        }

        if(profileList.size == 0) {
            listener.onProfile(
                    ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetProfiles, "ProfileList is empty."),
                    null
            )
            return
        }

        // The result list is separate from profileList, so only profiles matched by a page
        // response are returned with real data.
        Thread {
           // 최종 결과 프로필 목록
           val userProfileListResult = ArrayList<SocialHive.ProfileHive>()

           // HIVE 서버가 한번에 응답하는 최대 사이즈로 나누어서 요청하기 위해
           val uidListPages: Int = 1 + if (uidToVidMap.size > 300) uidToVidMap.size / 300 else 0

           // With 650 uids, 650 > 300, so there are 1 + 650/300 = 3 pages; at 300 or fewer there
           // is one page.
           for (pageCnt in 0 until uidListPages) {
              val uidList: Array<String> = uidToVidMap.keys.toTypedArray()
              val targetUidList = SocialHiveImpl.getPagedUidList(uidList, pageCnt)
              if (targetUidList.isNotEmpty()) {
                 HiveGraph.profileGetUser(
                    targetUidList
                 ) { resultApi, profileGetUser, profileGetUserList ->
                    if (resultApi.isSuccess) {
                       for (info in profileGetUserList) {
                          for (userProfile in profileList) {
                             // A profile matching several returned entries is added once per
                             // match.
                             if (userProfile.uid.equals(info.userId)) {
                                // get vid
                                userProfile.profileImageUrl = info.profileImg
                                userProfile.userName = info.profileName
                                // The vid is looked up by uid; removing it from filteredVidList
                                // marks that vid as found, and this mutates the caller's list.
                                userProfile.vid = uidToVidMap.get(userProfile.uid)
                                userProfileListResult.add(userProfile)
                                filteredVidList.remove(
                                   userProfile.vid
                                )
                             }
                          }
                       }
                    }
                 }
              }
           }
           // profile 정보 캐시에 저장함
           HiveUserCache.addProfiles(userProfileListResult)

           // 조회되지 않은 vid 에 대해 빈 프로파일을 추가함.
           if (!filteredVidList.isEmpty()) {
              // Each vid still left gets an empty profile with a null uid, so vids without a match
              // still appear in the result.
              for (addVid in filteredVidList) {
                 val emptyUser = SocialHive.ProfileHive()
                 emptyUser.vid = addVid
                 emptyUser.uid = null
                 userProfileListResult.add(emptyUser)
              }
           }

           // The listener gets a default ResultAPI; placeholders follow the matched profiles.
           listener.onProfile(ResultAPI(), userProfileListResult)
        }.start()
    }
}
