package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.core.StringUtil
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Promotion 라이브러리를 사용하기 위한 클래스입니다.
 */
object Promotion {
    @JvmStatic
    val TAG: String = Promotion::class.java.simpleName

    /**
     * The module is resolved once, when Promotion is first loaded. It is null when the module is
     * not registered under that name or is not a HivePromotion, and in that case every method
     * below takes its fallback branch.
     */
    private val hivePromotion: HivePromotion? =
        HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion

    /**
     * UA(app invitation) 정보
     *
     * @param qrcode QR 코드 이미지 데이터
     * @param inviteMessage 초대 메시지
     * @param inviteCommonLink 휴대폰에서 설치된 sns 링크
     * @param inviteHivemsgLink hivemsg 링크
     * @param inviteFacebookLink 페이스북 링크
     * @param eachCampaignList 건별 참여형 캠페인 데이터
     * @param stageCampaignList 단계별 참여형 캠페인 데이터
     */
    class AppInvitationData {
        /**
         * Defaults to an empty array. Only an explicit assignment can make it null.
         */
        var qrcode: ByteArray? = ByteArray(0)
        var inviteMessage = ""
        var inviteCommonLink = ""
        var inviteHivemsgLink = ""
        var inviteFacebookLink = ""
        var eachCampaignList: ArrayList<AppInvitationCampaign> = ArrayList()
        var stageCampaignList: ArrayList<AppInvitationCampaignStage> = ArrayList()

        /**
         * All seven values are taken as given; lists are stored by reference, not copied.
         */
        constructor(
            inviteCommonlink: String,
            inviteHivemsgLink: String,
            inviteFacebookLink: String,
            inviteMessage: String,
            qrcode: ByteArray,
            eachCampaignList: ArrayList<AppInvitationCampaign>,
            stageCampaignList: ArrayList<AppInvitationCampaignStage>
        ) : super() {
            this.qrcode = qrcode
            this.inviteCommonLink = inviteCommonlink
            this.inviteHivemsgLink = inviteHivemsgLink
            this.inviteFacebookLink = inviteFacebookLink
            this.inviteMessage = inviteMessage
            this.eachCampaignList = eachCampaignList
            this.stageCampaignList = stageCampaignList
        }

        @Throws(Exception::class)
        internal fun createCampaignList(array: JSONArray?): ArrayList<AppInvitationCampaign> {
            // The lambda throws JSONException itself, so a null array surfaces as JSONException
            // rather than IllegalStateException. After this line the compiler treats array as
            // non-null.
            checkNotNull(array) { throw JSONException("Invalid campaign list") }
            return ArrayList<AppInvitationCampaign>().apply {
                for (i in 0 until array.length()) {
                    // getJSONObject throws if any element is not an object, which aborts the whole
                    // list. Each element is turned back into a string only because the campaign
                    // constructor takes a string and parses it again.
                    add(AppInvitationCampaign(array.getJSONObject(i).toString()))
                }
            }
        }

        @Throws(Exception::class)
        internal fun createCampaignStageList(array: JSONArray?): ArrayList<AppInvitationCampaignStage> {
            checkNotNull(array) { throw JSONException("Invalid campaign stage list") }
            return ArrayList<AppInvitationCampaignStage>().apply {
                for (i in 0 until array.length()) {
                    // Each stage element must contain a "goal" object with int "count" and
                    // "total". One stage without them throws from the stage constructor and fails
                    // the entire list.
                    add(AppInvitationCampaignStage(array.getJSONObject(i).toString()))
                }
            }
        }

        fun toJson(): JSONObject {
            var jsonObject = JSONObject()
            try {
                jsonObject.put("inviteMessage", inviteMessage)
                jsonObject.put("inviteCommonLink", inviteCommonLink)
                jsonObject.put("inviteHivemsgLink", inviteHivemsgLink)
                jsonObject.put("inviteFacebookLink", inviteFacebookLink)
                // When qrcode is null, the put call removes the key, so "qrcode" appears only when
                // bytes are present, written as a hex string.
                jsonObject.put("qrcode", qrcode?.let { StringUtil.toHexString(it) })
                // Empty lists still produce an empty array under their key; the key is never left
                // out.
                val eachCampaignListArray = JSONArray()
                if (eachCampaignList.size > 0) {
                    for (appInvitCampaign in eachCampaignList) {
                        eachCampaignListArray.put(appInvitCampaign.toJson())
                    }
                }
                jsonObject.put("eachCampaignList", eachCampaignListArray)
                val stageCampaignListArray = JSONArray()
                if (stageCampaignList.size > 0) {
                    for (appInvitCampaignStage in stageCampaignList) {
                        stageCampaignListArray.put(appInvitCampaignStage.toJson())
                    }
                }
                jsonObject.put("stageCampaignList", stageCampaignListArray)
            } catch (e: JSONException) {
                // Errors are only printed, and the object built so far is returned. Callers may
                // therefore get a JSON object missing the keys after the failing put.
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return jsonObject
        }

        /**
         * The output ends with a newline, as in the other toString methods in this file.
         */
        override fun toString(): String {
            return StringBuilder().apply {
                append("AppInvitationData ")
                append(toJson().toString())
                append("\n")
            }.toString()
        }

        /**
         * UA 데이터 json 문자열로 클래스 초기화
         *
         * @param jsonUaDataInfo UA 데이터 json 객체
         */
        @Throws(Exception::class)
        constructor(jsonUaDataInfo: String) {
            // Blank input throws JSONException; otherwise the JSON is parsed and the first missing
            // section throws.
            if (jsonUaDataInfo.isBlank() == false) {
                JSONObject(jsonUaDataInfo).apply {
                    // optJSONObject returns null for a missing or non-object "invite_link".
                    // checkNotNull then runs the lambda, which throws JSONException before any
                    // IllegalStateException can be built, so callers only ever see JSONException
                    // here.
                    optJSONObject("invite_link").let { inviteLinkObj ->
                        checkNotNull(inviteLinkObj) { throw JSONException("Invalid invite_link") }

                        // Inside apply, this optString resolves to the outer JSON object, not to
                        // inviteLinkObj. So invite_message is read from the top level while the
                        // link fields below come from "invite_link".
                        inviteMessage = optString("invite_message")
                        qrcode = StringUtil.toHexByteArray(inviteLinkObj.optString("qrcode"))
                        inviteCommonLink = inviteLinkObj.optString("common")
                        inviteHivemsgLink = inviteLinkObj.optString("hivemsg")
                        inviteFacebookLink = inviteLinkObj.optString("facebook")
                    }

                    // Both "campaigns.each" and "campaigns.stage" must be arrays. A missing one
                    // reaches the create functions as null and throws, so the whole
                    // AppInvitationData construction fails rather than leaving an empty list.
                    optJSONObject("campaigns").let { campaignsObj ->
                        checkNotNull(campaignsObj) { throw JSONException("Invalid campaigns") }

                        eachCampaignList = createCampaignList(campaignsObj.optJSONArray("each"))
                        stageCampaignList = campaignsObj.optJSONArray("stage").let {
                            createCampaignStageList(it)
                        }
                    }
                }
            } else {
                throw JSONException("jsonCampaignInfo is null")
            }
        }
    }

    /**
     * UA(app invitation) 결과 수신을 위한 리스너
     */
    interface AppInvitationDataListener {
        /**
         * UA(app invitation) 데이터 결과 수신
         *
         * @param result 결과 데이터
         * @param appInvitationData 요청한 UA 데이터
         */
        fun onAppInvitationData(result: ResultAPI, appInvitationData: AppInvitationData?)
    }

    /**
     * UA(app invitation)을 통해 받은 추가되는 데이터
     *
     * @param resultStatus 결과 코드
     * @param senderVid 송신자 vid
     */
    class AppInvitationSenderInfo(var resultStatus: Int, var senderVid: String) {

        /**
         * senderVid defaults to empty when only a status is known.
         */
        constructor(resultStatus: Int) : this(resultStatus, "")

        fun toJson(): JSONObject {
            var jsonObject = JSONObject()
            try {
                jsonObject.put("resultStatus", resultStatus)
                jsonObject.put("senderVid", senderVid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

        override fun toString(): String {
            return StringBuilder().apply {
                append("AppInvitationSenderInfo ")
                append(toJson().toString())
                append("\n")
            }.toString()
        }
    }


    /**
     * UA(app invitation) 송신자 정보 수신을 위한 리스너
     */
    interface AppInvitationSenderInfoListener {
        /**
         * UA(app invitation) 송신자 결과 수신
         *
         * @param result                   결과
         * @param appInvitationSenderInfo 수신한 UA 송신자 정보
         */
        fun onAppInvitationSenderInfo(result: ResultAPI, appInvitationSenderInfo: AppInvitationSenderInfo?)
    }

    /**
     * UA(app invitation) 각각의 캠페인 정보
     *
     * @param title 제목
     * @param description 설명
     * @param imageUrl 썸네일 이미지 주소
     * @param order 순서
     * @param item 보상
     * @param count 유저가 진행한 count
     * @param limit 허가받은 레벨의 최대 진행 가능한 count
     * @param campaignId 캠페인 id
     */
    open class AppInvitationCampaign {
        var title: String = ""
        var description: String = ""
        var imageUrl: String = ""
        var order: Int = 0
        /**
         * Stays null unless the input holds an "item" object or the full constructor supplies one.
         */
        var item: JSONObject? = null
        var count: Int = 0
        var limit: Int = 0
        var campaignId: String = ""

        constructor(
            title: String,
            description: String,
            imageUrl: String,
            order: Int,
            item: JSONObject,
            count: Int,
            limit: Int,
            campaignId: String
        ) : super() {
            this.title = title
            this.description = description
            this.imageUrl = imageUrl
            this.order = order
            this.item = item
            this.count = count
            this.limit = limit
            this.campaignId = campaignId
        }

        open fun toJson(): JSONObject {
            var jsonObject = JSONObject()
            try {
                jsonObject.put("title", title)
                jsonObject.put("description", description)
                jsonObject.put("imageUrl", imageUrl)
                jsonObject.put("order", order)
                // With org.json, putting a null value removes the key, so "item" is absent from
                // the output when item is null.
                jsonObject.put("item", item)
                jsonObject.put("count", count)
                jsonObject.put("limit", limit)
                jsonObject.put("campaignId", campaignId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

        override fun toString(): String {
            return StringBuilder().apply {
                append("Campaign ")
                append(toJson().toString())
                append("\n")
            }.toString()
        }

        /**
         * UA(app invitation) 각각의 캠페인 정보 json 형식 문자열로 부터 초기화
         *
         * @param jsonCampaignInfo 캠페인 데이터
         */
        @Throws(JSONException::class)
        constructor(jsonCampaignInfo: String) {
            // Blank input, including whitespace only, throws. Otherwise every field uses an opt
            // read, so missing strings become empty and missing ints become 0 instead of failing.
            if (jsonCampaignInfo.isBlank() == false) {
                JSONObject(jsonCampaignInfo).apply {
                    title = optString("title")
                    description = optString("description")
                    // The input key "img" maps to imageUrl and "campaign_id" maps to campaignId.
                    // toJson writes "imageUrl" and "campaignId", so the two formats differ in
                    // these keys.
                    imageUrl = optString("img")
                    order = optInt("order")
                    // optJSONObject gives null when "item" is missing or not an object, which is
                    // why item is nullable.
                    item = optJSONObject("item")
                    count = optInt("count")
                    limit = optInt("limit")
                    campaignId = optString("campaign_id")
                }
            } else {
                throw JSONException("jsonCampaignInfo is blank")
            }
        }
    }

    /**
     * UA(app invitation) 단계별 캠페인 정보
     *
     * @param goalCount 캠페인 진행 횟수
     * @param goalTotal 캠패인 최대 횟수
     */
    class AppInvitationCampaignStage : AppInvitationCampaign {
        var goalCount: Int = 0
        var goalTotal: Int = 0

        constructor(
            title: String,
            description: String,
            imageUrl: String,
            order: Int,
            item: JSONObject,
            count: Int,
            limit: Int,
            campaignId: String,
            goalCount: Int,
            goalTotal: Int
        ) : super(
            title,
            description,
            imageUrl,
            order,
            item,
            count,
            limit,
            campaignId
        ) {
            this.goalCount = goalCount
            this.goalTotal = goalTotal
        }

        override fun toJson(): JSONObject {
            // This starts from the parent's keys and adds goalCount and goalTotal at the top
            // level. The string constructor reads them nested under "goal", so this output is not
            // accepted back as input unchanged.
            var jsonObject = super.toJson()
            try {
                jsonObject.put("goalCount", goalCount)
                jsonObject.put("goalTotal", goalTotal)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

        /**
         * UA(app invitation) 단계별 캠페인 json 형식 문자열로 부터 초기화
         *
         * @param jsonCampaignInfo 캠페인 데이터
         */
        @Throws(JSONException::class)
        constructor(jsonCampaignInfo: String) : super(jsonCampaignInfo) {
            // The string is parsed a second time here because the parent constructor keeps no
            // parsed object. Blank input never gets this far, since super() has already thrown.
            // Unlike the parent's opt reads, getJSONObject and getInt throw when "goal", "count"
            // or "total" is missing.
            JSONObject(jsonCampaignInfo).apply {
                getJSONObject("goal").let {
                    goalCount = it.getInt("count")
                    goalTotal = it.getInt("total")
                }
            }
        }
    }

    /**
     * UA(app invitation) 엔게이먼트 상태
     */
    enum class EngagementEventState constructor(val value: String) {
        /**
         * 시작시점 이벤트
         */
        BEGIN("engagement_begin"),
        /**
         * 끝난지점 이벤트
         */
        FINISH("engagement_finish"),
        /**
         * 시작시점 이벤트
         */
        START("engagement_start"),
        /**
         * 끝난지점 이벤트
         */
        END("engagement_end");
    }

    /**
     * UA(app invitation) 엔게이먼트 타입
     */
    enum class EngagementEventType(val value: String) {
        /**
         * 전체 이벤트
         * [{@link EngagementEventType#AUTH_LOGIN_VIEW},
         * {@link EngagementEventType#OFFERWALL_VIEW},
         * {@link EngagementEventType#PROMOTION_VIEW},
         * {@link EngagementEventType#SOCIAL_INQUIRY_VIEW},
         * {@link EngagementEventType#SOCIAL_MYINQUIRY_VIEW},
         * {@link EngagementEventType#SOCIAL_PROFILE_VIEW},
         * {@link EngagementEventType#IAP_UPDATED},
         * {@link EngagementEventType#IAP_PURCHASE},
         * {@link EngagementEventType#IAP_PROMOTE}]
         */
        EVENT_TYPE("engagement"),
        /**
         * 홍보창 보기
         */
        PROMOTION_VIEW("engagement_promotion_view"),
        /**
         * 오퍼월 보기
         */
        OFFERWALL_VIEW("engagement_offerwall_view"),
        /**
         * UA 관련 이벤트
         */
        USERACQUISTION("engagement_useracquistion"),
        /**
         * 추천 코드 관련 이벤트
         */
        COUPON("engagement_coupon"),
        /**
         * 인증 로그인 보기
         */
        AUTH_LOGIN_VIEW("engagement_login"),
        /**
         * 문의하기 페이지 보기
         */
        SOCIAL_INQUIRY_VIEW("engagement_social_inquiry"),
        /**
         * 나의문의내역 보기
         */
        SOCIAL_MYINQUIRY_VIEW("engagement_social_myinquiry"),
        /**
         * 회원설정 보기
         */
        SOCIAL_PROFILE_VIEW("engagement_social_profile"),
        /**
         * 커뮤니티 관련 이벤트
         */
        EVENT("engagement_event"),
        /**
         * 아이템 목록 갱신
         */
        IAP_UPDATED("engagement_iapupdated"),
        /**
         * 아이템 구매
         */
        IAP_PURCHASE("engagement_iappurchase"),
        /**
         * 아이템 추천
         */
        IAP_PROMOTE("engagement_iappromote"),
        /**
         * 보드 양방향 통신
         */
        COMPANION("engagement_companion"),
        /**
         * 커뮤니티 보기
         */
        COMMUNITY_VIEW("engagement_community_view"),
        /**
         * 앱 업데이트 완료 (내려받기 완료)
         */
        APPUPDATE_DOWNLOADED("engagement_appupdate_downloaded");
    }

    /**
     * UA(app invitation) 엔게이먼트 결과 수신을 위한 리스너
     */
    fun interface EngagementListener {
        /**
         * 엔게이먼트 결과 수신
         *
         * @param result                엔게이먼트 결과
         * @param engagementEventType   엔게이먼트 타입
         * @param engagementEventState  엔게이먼트 상태
         * @param param                 엔게이먼트 데이터 (프로모션 타입에 따라 다른 JSONObject)
         */
        fun onEngagement(result: ResultAPI, engagementEventType: EngagementEventType?, engagementEventState: EngagementEventState?, param: JSONObject?)
    }

    fun interface PromotionViewInfoListener {

        /**
         * 프로모션에서 사용하는 웹뷰의 url 정보 콜백
         *
         * @param result  결과 데이터 {@link ResultAPI}
         * @param viewInfo webview url 정보
         */
        fun onReceiveInfo(result: ResultAPI, viewInfo: ArrayList<PromotionViewInfo>?)
    }

    fun interface PromotionViewInfoWithJSONListener {

        /**
         * 프로모션에서 사용하는 웹뷰의 url 정보 콜백
         *
         * @param result  결과 데이터 {@link ResultAPI}
         * @param viewData webview url 정보
         */
        fun onReceiveInfo(result: ResultAPI, viewData: JSONObject?)
    }

    /**
     * Dates come both as display strings and as numeric UTC values; each pair is read
     * independently.
     */
    class PromotionBanner : DataModel {
        var pid: Int = 0

        var imageUrl: String = ""

        var linkUrl: String = ""

        var displayStartDate: String = ""

        var displayEndDate: String = ""

        var utcStartDate: Long = 0L

        var utcEndDate: Long = 0L

        var typeLink: String = ""

        var typeBanner: String = ""

        var typeCampaign: String = ""

        var interworkData: String = ""

        /**
         * 제공된 json 원본데이터
         * 배너의 고유한 데이터를 가져올때 사용됩니다.
         */
        var originBannerJsonObj: JSONObject? =null

        constructor() : super()

        constructor(bannerJsonObj: JSONObject) : this() {
            // Numeric fields default to 0 and strings to empty, so a banner always builds even
            // from an empty object.
            pid = bannerJsonObj.optInt("pid", 0)
            imageUrl = bannerJsonObj.optString("image")
            linkUrl = bannerJsonObj.optString("link")

            displayStartDate = bannerJsonObj.optString("start_date")
            displayEndDate = bannerJsonObj.optString("end_date")

            // optLong yields 0 both when the key is missing and when it holds 0, so 0 is treated
            // as absent and the key "start_unixtimstamp" is read instead. For example,
            // {"start_unixtimstamp": 1700} gives 1700, and if neither key is present the result
            // stays 0.
            this.utcStartDate = bannerJsonObj.optLong("start_unixtimestamp").let {
               if(it==0L) null else it
            } ?: bannerJsonObj.optLong("start_unixtimstamp")
            // This uses the same fallback as the start time. A 0 or missing "end_unixtimestamp"
            // falls through to "end_unixtimstamp", and 0 remains when both are absent.
            this.utcEndDate = bannerJsonObj.optLong("end_unixtimestamp").let{
                if(it==0L) null else it
            } ?: bannerJsonObj.optLong("end_unixtimstamp")

            typeLink = bannerJsonObj.optString("type_link")
            typeBanner = bannerJsonObj.optString("type_banner")
            typeCampaign = bannerJsonObj.optString("type_camp")

            interworkData = bannerJsonObj.optString("interwork_data")
            // The given object reference itself is kept, so later changes the caller makes to it
            // show up here.
            this.originBannerJsonObj  = bannerJsonObj
        }
    }

    fun interface PromotionBannerInfoListener {
        /**
         * 메인 이미지 배너 정보를 콜백
         *
         * @param result 결과 데이터 {@link ResultAPI}
         * @param bannerInfoList 배너 정보 목록
         */
        fun onReceiveInfo(result: ResultAPI, bannerInfoList: ArrayList<PromotionBanner>?)
    }

    class PromotionBadge(
        /**
         * 배지 표시 타겟 (ex. 게시판, 공지사항 등)
         */
        var target: PromotionBadgeTarget,
        /**
         * 게시판 고유 키
         */
        var contentsKey: String,
        /**
         * 배지정보 (ex. new / 숫자 / icon)
         */
        var badgeType: String
    ) : DataModel() {


    }

    fun interface PromotionBadgeInfoListener {
        /**
         * 배지 표시에 대한 정보를 콜백합니다.
         *
         * @param result 결과 데이터 {@link ResultAPI}
         * @param badgeInfoList 요청한 캠페인의 badge 정보
         */
        fun onReceiveInfo(result: ResultAPI, badgeInfoList: ArrayList<PromotionBadge>?)
    }

    fun interface PromotionShareListener {
        /**
         * 소설 플러그인을 이용한 SNS 공유 결과를 콜백
         *
         * @param result 결과 데이터 {@link ResultAPI}
         */
        fun onPromotionShare(result: ResultAPI)
    }

    fun interface PromotionViewListener {
        /**
         * 프로모션 웹뷰에 대한 이벤트 콜백
         *
         * @param result  결과 데이터 {@link ResultAPI}
         * @param promotionEventType 프로모션 종료 타입  {@link PromotionViewResultType}
         */
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType?)
    }

    /* Enum: Argument Type for Methods */
    enum class PromotionCampaignType(val value: String) {
        EVENT("event"),
        NOTICE("notice"),
        ALL("all"),
        CROSS("cross");

        companion object {
            /**
             * Matching is exact and case-sensitive against value. Unknown strings give null rather
             * than an exception.
             */
            fun get(value: String): PromotionCampaignType? {
                PromotionCampaignType.values().forEach {
                    if (value == it.value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class PromotionBannerType(val value: String) {
        GREAT("great"),
        SMALL("small"),
        ROLLING("rolling");

        companion object {
            /**
             * Returns null for any string other than "great", "small" or "rolling", matched
             * exactly.
             */
            fun get(value: String): PromotionBannerType? {
                PromotionBannerType.values().forEach {
                    if (value == it.value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class PromotionCustomType(val value: String) {
        VIEW("view"),
        BOARD("board"),
        SPOT("spot"),
        DIRECT("direct");

        companion object {
            /**
             * Returns null for unmatched strings; matching is exact and case-sensitive.
             */
            fun get(value: String): PromotionCustomType? {
                PromotionCustomType.values().forEach {
                    if (value == it.value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class PromotionViewType(val value: String) {
        BANNERLEGACY("bannerlegacy"),
        BANNER("banner"),
        NEWS("news"),
        NOTICE("notice");

        companion object {
            /**
             * Returns null for unmatched strings; matching is exact and case-sensitive.
             */
            fun get(value: String): PromotionViewType? {
                PromotionViewType.values().forEach {
                    if (value == it.value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class PromotionWebviewType(val value: String) {
        ALL("all"),
        NEWS("news"),
        NOTICE("notice"),
        BANNER("banner"),
        SPOT("spot"),
        CUSTOM_BOARD("custom_board"),
        CUSTOM_VIEW("custom_view"),
        OFFERWALL("offerwall"),
        UA("ua"),
        DIRECT("direct"),
        COMPANION("companion"),
        BANNER_DETAIL("banner_detail");

        companion object {
            /**
             * Returns null for unmatched strings; matching is exact and case-sensitive.
             */
            fun get(value: String): PromotionWebviewType? {
                PromotionWebviewType.values().forEach {
                    if (value == it.value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class PromotionViewResultType {
        /**
         * CLOSED is the type sent with every missing-module callback in this object.
         */
        OPENED, CLOSED, START_PLAYBACK, FINISH_PLAYBACK, NEED_TO_EXIT,GOBACK
    }

    enum class PromotionBadgeTarget(
        val value: String,
        val promotionKey: String
    ) {
        /**
         * value is the target name and promotionKey is a separate string key; each target has its
         * own key.
         */
        NEWS("news", "promotion.time_requested_new"),
        NOTICE("notice", "promotion.time_requested_notice"),
        CUSTOMVIEW("customview", "promotion.time_requested_customview"),
        CUSTOMBOARD("customboard", "promotion.time_requested_customboard")
    }

    /**
     * Holds a url and a postString, both mutable.
     */
    class PromotionViewInfo(var url: String, var postString: String) : DataModel(){}

    enum class OfferwallState(val value: String) {
        ENABLED("enabled"),
        DISABLED("disabled"),
        /**
         * UNKNOWN is also the value offerwallState returns when the module is absent.
         */
        UNKNOWN("unknown");
    }

    // Public Method
    /**
     * 지정한 타입의 프로모션 뷰를 노출합니다.
     *
     * @param promotionType 프로모션 뷰 타입
     * @param isForced 강제 노출 여부
     * @param listener 프로모션 결과 콜백 리스너
     */
    @JvmStatic
    fun showPromotion(promotionType: PromotionViewType, isForced: Boolean, listener: PromotionViewListener) {
        // The listener is formatted with its toString.
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        // When the module is absent, the listener is called synchronously on the caller's thread
        // with code -13 CommonLibraryMissing and CLOSED, so callers always receive a callback.
        hivePromotion?.run {
            // null is passed as the third argument. The other show methods pass a Boolean there.
            showPromotion(promotionType, isForced, "", listener)
        } ?: listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 프로모션 서버에서 최신 프로모션 정보를 다시 요청합니다.
     *
     */
    @JvmStatic
    fun updatePromotionData() {
        LoggerImpl.apiCalledLog(TAG, "")

        // Without the module this only writes a warning; nothing is requested and no error reaches
        // the caller.
        hivePromotion?.run {
            updatePromotionData()
        } ?: LoggerImpl.w("Promotion Library Missing.")

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 소셜 플러그인을 이용해 SNS 공유하기 기능을 호출합니다.
     *
     * @param inviteMessage 그대로 노출될 문구
     * @param inviteLink 전달할 링크
     * @param listener 호출 결과를 전달받을 리스너
     */
    @JvmStatic
    fun showUAShare(
            inviteMessage: String, inviteLink: String, listener: PromotionShareListener
    ) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            // true is always passed as the third argument. Callers cannot choose it through this
            // method.
            showUAShare(inviteMessage, inviteLink, true, listener)
        } ?: listener.onPromotionShare(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"))

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 오퍼월 화면을 호출합니다.
     *
     */
    @JvmStatic
    fun showOfferwall(listener: PromotionViewListener) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            showOfferwall(listener)
        } ?: listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 게임 수행 정보를 추가하여 전달합니다.
     *
     * @param additionalInfo 게임에서 커스텀한 정보
     */
    @JvmStatic
    fun setAdditionalInfo(additionalInfo: String) {
        // The argument is not included in the call log; only an empty string is logged.
        val logText = java.lang.String.format("")
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            this.additionalInfo = additionalInfo
        } ?: LoggerImpl.w("Promotion Library Missing.")

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * UA(app invitation)으로부터 엔게이먼트 이벤트 리스너를 설정합니다.
     *
     * @param listener 엔게이먼트 이벤트를 수신할 리스너
     */
    @JvmStatic
    fun setEngagementListener(listener: EngagementListener) {
        // Unlike the other methods, this one writes no return log.
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        // Without the module the listener is never registered, and no engagement callback will
        // arrive.
        hivePromotion?.run {
            setEngagementListener(listener)
        } ?: LoggerImpl.w("Promotion Library Missing.")
    }

    /**
     * UA(app invitation) 엔게이먼트  준비 완료 정보를 전달합니다.
     *
     * @param bReady 준비 여부
     * @return 처리 결과
     */
    @JvmStatic
    fun setEngagementReady(bReady: Boolean): ResultAPI {
        val logText = java.lang.String.format("bReady = %s", bReady)
        LoggerImpl.apiCalledLog(TAG, logText)

        // When the module is absent, a -13 CommonLibraryMissing result is returned instead of
        // throwing.
        val api = hivePromotion?.run {
            setEngagementReady(bReady)
        } ?: ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion")
        LoggerImpl.apiReturnLog(TAG, "result : $api")
        return api
    }

    /**
     * 전달한 URI를 처리합니다.
     *
     * @param uri 처리 대상 uri
     * @return 처리 여부
     */
    @JvmStatic
    fun processURI(uri: String): Boolean {
        val logText = java.lang.String.format("uri = %s", uri)
        LoggerImpl.apiCalledLog(TAG, logText)

        // Returns false when the module is absent, the same value as when the URI is not handled.
        val result = hivePromotion?.run {
            processUri(uri)
        } ?: false

        LoggerImpl.apiReturnLog(TAG, "return : $result")

        return result
    }

    /**
     * UA(app invitation) 데이터를 요청합니다.
     *
     * @param listener 결과를 전달받을 리스너
     */
    @JvmStatic
    fun getAppInvitationData(listener: AppInvitationDataListener ) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            getAppInvitationData(listener)
        }?: listener.onAppInvitationData(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HivePromotion"
            ), null
        )

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * UA(app invitation) 송신자 정보를 요청합니다.
     */
    @JvmStatic
    fun getAppInvitationSenderInfo(listener: AppInvitationSenderInfoListener) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            getAppInvitationSenderInfo(listener)
        }?: listener.onAppInvitationSenderInfo(
            ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), null
        )
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 오퍼월 상태(Enable/Disable)를 조회합니다.
     *
     */
    @JvmStatic
    val offerwallState: OfferwallState
        get() {
            LoggerImpl.apiCalledLog(TAG, "")

            // UNKNOWN is returned when the module is absent, so callers cannot tell a missing
            // module from an unknown state.
            val state = hivePromotion?.run {
                this.offerwallState
            } ?: OfferwallState.UNKNOWN

            LoggerImpl.apiReturnLog(TAG, state.value)
            return state
        }

    /**
     * 플랫폼 추가 프로모션 정보에 대한 웹 URI 를 조회합니다.
     *
     */
    @JvmStatic
    fun getViewInfo(
            promotionCustomType: PromotionCustomType,
            contentKey: String,
            listener: PromotionViewInfoListener
    ) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            getViewInfo(promotionCustomType,  contentKey, listener)
        }?:listener.onReceiveInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HivePromotion"
            ), null
        )

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 캠페인 타입에 따른 배지 정보를 조회합니다.
     *
     */
    @JvmStatic
    fun getBadgeInfo(listener: PromotionBadgeInfoListener) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            getBadgeInfo(listener)
        } ?: listener.onReceiveInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HivePromotion"
            ), null
        )

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 플랫폼 프로모션 정보(배너 등 이미지 형태 디스플레이 대상데이터)에 대한 데이터정보를 전달받습니다.
     *
     */
    @JvmStatic
    fun getBannerInfo(
            campaignType: PromotionCampaignType,
            bannerType: PromotionBannerType,
            listener: PromotionBannerInfoListener
    ) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            getBannerInfo(campaignType, bannerType, listener)
        } ?: listener.onReceiveInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HivePromotion"
            ), null
        )

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 문자열로 지정한 캠페인 타입과 배너 타입으로 배너 정보를 전달받습니다.
     *
     */
    @JvmStatic
    fun getBannerInfoString(
            campaignType: String,
            bannerType: String,
            listener: PromotionBannerInfoListener
    ) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            getBannerInfoString(campaignType, bannerType, listener)
        } ?: listener.onReceiveInfo(
            ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HivePromotion"
            ), null
        )

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 앱스토어별 네이티브 기준의 앱리뷰 UI 를 호출합니다.
     *
     */
    @JvmStatic
    fun showNativeReview() {
        LoggerImpl.apiCalledLog(TAG, "")

        hivePromotion?.run {
            showNativeReview()
        } ?: LoggerImpl.w("Promotion Library Missing.")

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 앱리뷰를 유도하는 UI 를 호출합니다.
     *
     */
    @JvmStatic
    fun showReview(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, "")

        hivePromotion?.run {
            showReview(listener)
        } ?:listener.onPromotionView( ResultAPI(
            -13,
            ResultAPI.Code.CommonLibraryMissing,
            "HivePromotion"
        ), PromotionViewResultType.CLOSED)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 커스텀 콘텐츠를 노출합니다.
     *
     */
    @JvmStatic
    fun showCustomContents(
            promotionCustomType: PromotionCustomType,
            contentsKey: String,
            listener: PromotionViewListener
    ) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            // This differs from showCustomContentsOnGameWindow only in the third argument, which
            // is true here.
            showCustomContents(promotionCustomType, contentsKey, true, listener)
        } ?: listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 커스텀 콘텐츠를 게임 창 위에 노출합니다.
     *
     */
    @JvmStatic
    fun showCustomContentsOnGameWindow(
            promotionCustomType: PromotionCustomType,
            contentsKey: String,
            listener: PromotionViewListener
    ) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            // This is the same call as showCustomContents, with false as the third argument.
            showCustomContents(promotionCustomType, contentsKey, false, listener)
        } ?: listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 종료 팝업을 노출합니다.
     *
     * @param listener 프로모션 결과 콜백 리스너
     */
    @JvmStatic
    fun showExit(listener: PromotionViewListener) {
        val logText = java.lang.String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            showExit(listener)
        } ?: listener.onPromotionView(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HivePromotion"), PromotionViewResultType.CLOSED)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * news 보드를 노출합니다.
     *
     * @param menu 보드 menu
     * @param giftPidList 아이템 pid 목록
     * @param listener 호출 결과를 전달받을 리스너
     */
    @JvmStatic
    fun showNews(menu: String, giftPidList: ArrayList<Int>? = null, listener: PromotionViewListener) {

        // menu is inserted into the text before format runs, so any format specifier in menu is
        // read by format as well.
        val logText = java.lang.String.format("menu = $menu, listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logText)

        hivePromotion?.run {
            showNews(menu, giftPidList, listener)
        } ?:listener.onPromotionView( ResultAPI(
            -13,
            ResultAPI.Code.CommonLibraryMissing,
            "HivePromotion"
        ), PromotionViewResultType.CLOSED)

        LoggerImpl.apiReturnLog(TAG, "")
    }

}
