/*
 * Provides static entry points for platform tasks: completing an in-app update, requesting runtime
 * permissions, sharing, and opening an in-app browser. Each call forwards to PlatformHelperImpl.
 * Except completeUpdate, each entry point logs with apiCalledLog before delegating and with
 * apiReturnLog afterwards. That second log marks when the delegate call returns, which need not be
 * when the listener fires. Browser options travel as an immutable InAppBrowserParam, built either
 * through its Builder or from a JSON string.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.platformhelper.PlatformShare
import org.json.JSONObject

object PlatformHelper {

    @JvmStatic
    val TAG = PlatformHelper::class.java.simpleName

    /**
     * 플레이 스토어에 인앱 업데이트가 준비되었을 경우 앱 업데이트를 실시한다.
     * completeState의 기본값은 1이다.
     */
    @JvmStatic
    fun completeUpdate(completeState: Int = 1) = PlatformHelperImpl.completeUpdate(completeState)

    /**
     * Permissions 정보를 응답 받는다.
     */
    @JvmStatic
    fun requestUserPermissions(requests: List<String>, listener: RequestUserPermissionsListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.requestUserPermissions(requests, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * SDK에서 공유하기
     */
    @JvmStatic
    fun share(platformShare: PlatformShare, listener: PlatformHelperListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.share(platformShare = platformShare, listener = listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 내부 웹에서 url을 로드한다.
     * param : 로드하려는 url, nav bar color, url bar 활성화 여부등을 전달한다.
     */
    @JvmStatic
    fun showInAppBrowser(param: InAppBrowserParam, listener: InAppBrowserListener) {
        // Only showInAppBrowser logs its argument. It uses InAppBrowserParam.toString, which
        // covers url, navigationColor and urlBarHiding but not autoRedirectToExternalBrowser.
        LoggerImpl.apiCalledLog(TAG, param.toString())
        PlatformHelperImpl.showInAppBrowser(param = param, listener = listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * onShare receives a nullable Boolean, so implementations must handle null as well as true and
     * false.
     */
    interface PlatformHelperListener {
        /**
         * @param isSuccess : 성공 여부
         */
        fun onShare(isSuccess: Boolean?)
    }

    interface RequestUserPermissionsListener {
        /**
         * @param result : 성공 여부
         * @param granted : 승인된 Permission 목록
         * @param denied : 거절된 Permission 목록
         */
        fun onRequestUserPermissions(
            result: ResultAPI,
            granted: List<String>,
            denied: List<String>,
        )
    }

    /**
     * Because this is a fun interface, Kotlin callers can pass a lambda. The other two listeners
     * here are plain interfaces and need an object expression.
     */
    fun interface InAppBrowserListener {
        /**
         * 인앱 브라우저 결과 응답
         * @param result : 성공 여부, 실패 시 에러 코드
         */
        fun onInAppBrowser(result: ResultAPI)
    }

    /**
     * showInAppBrowser() 호출 시 전달하는 string param 파라미터 클래스
     */
    class InAppBrowserParam private constructor(
        val url: String,
        val navigationColor: String?,
        val urlBarHiding: Boolean,
        val autoRedirectToExternalBrowser: Boolean
    ) {
        /**
         * The constructor is private, so instances come only from this Builder or from
         * createFromJson. url must be given up front, and every other option has a default.
         */
        class Builder(
            private var url: String
        ) {
            /**
             * Reads the builder's fields at call time. Setters called after build leave an
             * existing instance unchanged, and one Builder can produce several differently
             * configured instances.
             */
            fun build(): InAppBrowserParam {
                return InAppBrowserParam(
                    url = url,
                    navigationColor = navigationColor,
                    urlBarHiding = urlBarHiding,
                    autoRedirectToExternalBrowser = autoRedirectToExternalBrowser
                )
            }

            /**
             * The builder defaults are: redirect true, navigation color null and URL bar hiding
             * true. These are the same values createFromJson uses when a key is missing.
             */
            private var autoRedirectToExternalBrowser: Boolean = true

            fun setAutoRedirectToExternalBrowser(enable: Boolean): Builder {
                this.autoRedirectToExternalBrowser = enable
                return this
            }

            /**
             * Stays null unless setNavigationColor is called. The setter stores the given string
             * unchanged, with no format check.
             */
            private var navigationColor: String? = null

            fun setNavigationColor(color: String): Builder {
                navigationColor = color
                return this
            }

            private var urlBarHiding: Boolean = true
            fun setUrlBarHiding(enable: Boolean): Builder {
                urlBarHiding = enable
                return this
            }
        }

        override fun toString(): String {
            return "[url = $url, navigationColor = $navigationColor, enableUrlBarHiding = $urlBarHiding]"
        }

        companion object {
            // JSONObject에서 생성
            fun createFromJson(source: String) =
                runCatching {
                    // If the source is malformed, JSONObject throws, and runCatching turns that
                    // into a null return. A missing url becomes the empty string through
                    // optString. A missing or blank navigationColor becomes null. For example,
                    // {"url":"a","navigationColor":" "} yields url a, color null, and both flags
                    // true.
                    val json = JSONObject(source)
                    InAppBrowserParam(
                        url = json.optString("url"),
                        navigationColor = json.optString("navigationColor").takeIf { color ->
                            color.isBlank().not()
                        },
                        urlBarHiding = json.optBoolean("urlBarHiding", true),
                        autoRedirectToExternalBrowser = json.optBoolean(
                            "autoRedirectToExternalBrowser", true
                        )
                    )
                }.getOrNull()
        }
    }
}
