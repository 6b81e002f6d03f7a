package com.galvivo.authv4

/**
 * Storage key strings. PLAYER_INFO_SERIALIZE and OFFLINE_AUTHV4_SIGN_IN_FINISH are written through
 * Property, and sign-out resets them to an empty string. Keep each string exactly as it is even
 * where it differs from its constant name, as with IMPLICIT_SIGNED_IN_EVER or
 * AGREEMENT_LOCAL_VERSION: a changed string would no longer find values written under the old one.
 */
internal object AuthV4Keys {
    /**
     * `DID`
     *
     * dids model
     */
    val DID = "authv4.did"

    /**
     * `AGREEMENT_REVIEW_URL`
     *
     * agreement URL model
     */
    val AGREEMENT_REVIEW_URL = "authv4.agreement_review_url"

    /**
     * `AGREEMENT_VERSION_TERMS`
     *
     * 사용중인 약관의 version model
     */
    val AGREEMENT_VERSION_TERMS = "authv4.agreement_version_terms"

    /**
     * `AGREEMENT_AGREED_DATA`
     *
     * 사용자가 동의한 약관의 version model
     */
    val AGREEMENT_AGREED_DATA = "authv4.agreement_agreed_data"

    /**
     * `AGREEMENT_AGREED_EVER`
     *
     * 약관에 동의한 주체들 데이터 model
     */
    val AGREEMENT_AGREED_EVER = "authv4.agreement_agreed_ever"

    /**
     * `AGREEMENT_IS_SENT_BEFORE_LOGIN`
     *
     * 약관이력이 이미 전송되었음을 저장 model
     */
    val AGREEMENT_IS_SENT_BEFORE_LOGIN = "authv4.agreement_is_sent_before_login"

    /**
     * `AGREEMENT_SENT_PLAYER_LIST`
     *
     * 약관이력이 이미 전송된 플레이어 리스트 저장 model
     */
    val AGREEMENT_SENT_PLAYER_LIST = "authv4.agreement_sent_player_list"

    /**
     * `AGREEMENT_LOCAL_VERSION`
     *
     * 약관 버전 model
     */
    val AGREEMENT_LOCAL_VERSION = "authv4.agreement_local_ver"

    /**
     * `AGREEMENT_LOCAL_FILE_NAME`
     *
     * 약관 파일 이름 model
     */
    val AGREEMENT_LOCAL_FILE_NAME = "authv4.agreement_local_file"

    /**
     * `PREPARE_DOWNLOAD_CHECK_APP_VERSION`
     *
     * 약관 다운로드 필요성 체크(버전)를 위한 저장 model
     */
    val PREPARE_DOWNLOAD_CHECK_APP_VERSION = "authv4.prepare_download_check_app_ver"

    /**
     * `DOWNLOAD_CHECK_APP_VERSION`
     *
     * 약관 다운로드 필요성 체크(버전)를 위한 저장 model
     */
    val DOWNLOAD_CHECK_APP_VERSION = "authv4.download_check_app_ver"


    // ==== DeviceCheck 관련 ====

    // "device_check" 의 country 필드
    val DEVICECHECK_COUNTRY = "authv4.devicecheck_country"

    /**
     * `DEVICECHECK_LANGUAGE`
     *
     * "device_check" 의 language 필드
     */
    val DEVICECHECK_LANGUAGE = "authv4.devicecheck_language"

    /**
     * `DEVICECHECK_GAME_LANGUAGE`
     *
     * "device_check" 의 gameLanguage 필드
     */
    val DEVICECHECK_GAME_LANGUAGE = "authv4.devicecheck_game_language"

    /**
     * `DEVICECHECK_DEVICE_MODEL`
     *
     * "device_check" 의 deviceModel 필드
     */
    val DEVICECHECK_DEVICE_MODEL = "authv4.devicecheck_device_model"

    /**
     * `DEVICECHECK_OS_VERSION`
     *
     * "device_check" 의 OSVersion 필드
     */
    val DEVICECHECK_OS_VERSION = "authv4.devicecheck_os_version"

    /**
     * `DEVICECHECK_OS_API_LEVEL`
     *
     * "device_check" 의 OSApiLevel 필드
     */
    val DEVICECHECK_OS_API_LEVEL = "authv4.devicecheck_os_api_level"

    /**
     * `DEVICECHECK_IS_ROOTING`
     *
     * "device_check" 의 isRooting 필드
     */
    val DEVICECHECK_IS_ROOTING = "authv4.devicecheck_is_rooting"

    /**
     * `DEVICECHECK_ADVERTISING_ID`
     *
     * "device_check" 의 advertisingId 필드
     */
    val DEVICECHECK_ADVERTISING_ID = "authv4.devicecheck_advertising_id"

    /**
     * `DEVICECHECK_MAC`
     *
     * "device_check" 의 mac 필드
     */
    val DEVICECHECK_MAC = "authv4.devicecheck_mac"

    /**
     * `DEVICECHECK_DEVICE_ID`
     *
     * "device_check" 의 deviceId 필드
     */
    val DEVICECHECK_DEVICE_ID = "authv4.devicecheck_device_id"

    /**
     * `DEVICECHECK_ANDROID_ID`
     *
     * "device_check" 의 androidId 필드
     */
    val DEVICECHECK_ANDROID_ID = "authv4.devicecheck_android_id"

    /**
     * `DEVICECHECK_MDN`
     *
     * "device_check" 의 mdn 필드
     */
    val DEVICECHECK_MDN = "authv4.devicecheck_mdn"

    /**
     * `DEVICECHECK_EMULATOR`
     *
     * "device_check" 의 emulator 필드
     */
    val DEVICECHECK_EMULATOR = "authv4.devicecheck_emulator"

    /**
     * `DEVICECHECK_ZONE`
     *
     * "device_check" 의 zone 필드
     */
    val DEVICECHECK_ZONE = "authv4.devicecheck_zone"

    /**
     * `DEVICECHECK_DID`
     *
     * "device_check" 의 DID 필드
     */
    val DEVICECHECK_DID = "authv4.devicecheck_did"

    /**
     * `DEVICECHECK_APP_VERSION`
     *
     * "device_check" 의 appVersion 필드,
     */
    val DEVICECHECK_APP_VERSION = "authv4.devicecheck_app_version"


    // ==== LoginResult 관련 ====

    /**
     * `PLAYER_INFO_SERIALIZE`
     *
     * playerInfo 플레이어 정보를 직렬화한 값 model
     */
    val PLAYER_INFO_SERIALIZE = "authv4.player_info_json"


    // ==== Offline 관련 ====

    /**
     * `IMPLICIT_SIGNED_IN_EVER`
     *
     * implicit signIn 이 완료된 적이 있음.
     */
    val IMPLICIT_SIGNED_IN_EVER = "authv4.implified_signed_in_ever"

    /**
     * `OFFLINE_PROVISION_METADATA`
     *
     * Offline 상태에서 AuthV4 를 셋업하는데 필요한 Metadata 값들
     */
    val OFFLINE_PROVISION_METADATA = "authv4.provision_metadata"

    /**
     * `OFFLINE_PROVISION_INTEGRATION_DATA`
     *
     * Online 상태에서 생성된 idpType 에 해당하는 IntegrationData 의 object data
     */
    val OFFLINE_PROVISION_INTEGRATION_DATA = "authv4.provision_integration_data"

    /**
     * `OFFLINE_AUTHV4_SIGN_IN_FINISH`
     *
     * OfflineAuthV4.signIn() 이 완료됐는지 체크하는 key
     */
    val OFFLINE_AUTHV4_SIGN_IN_FINISH = "authv4.sign_in_finish"
}
