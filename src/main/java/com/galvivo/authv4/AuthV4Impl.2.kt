package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Platform
import com.galvivo.core.StringUtil.toBase64Decode
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.push.PushImpl
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import java.nio.charset.Charset
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AuthV4Impl : HiveAuthV4 {
	
	/**
	 * Listener callbacks from this object are posted here, so they run on the main thread whatever
	 * thread the failure or result came from.
	 */
	private val mainLooperHandler = Handler(Looper.getMainLooper())
	
	/**
	 * equals and hashCode compare type, country and scheme only, so two entries that differ only
	 * in show count as the same agreement.
	 */
	class Agreement {
		var type: String? = null
		
		var country: String? = null
		
		var scheme: String? = null
		
		var show: Boolean = false
		
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false
			
			other as Agreement
			
			if (type != other.type) return false
			if (country != other.country) return false
			return scheme == other.scheme
		}
		
		override fun hashCode(): Int {
			var result = type?.hashCode() ?: 0
			result = 31 * result + (country?.hashCode() ?: 0)
			result = 31 * result + (scheme?.hashCode() ?: 0)
			return result
		}
		
		override fun toString(): String {
			return "Agreement. type : $type, country : $country, scheme : $scheme"
		}
	}
	
	override suspend fun showMyInquiry(): ResultAPI {
	   return suspendCoroutine { cont ->
		  showMyInquiry("showMyInquiry") { resultAPI ->
			 cont.resume(resultAPI)
		  }
	   }
	}

	override fun showMyInquiry(callback: AuthV4.AuthV4ShowMyInquiryListener) {
	   showMyInquiry("showMyInquiry(Callback)", callback)
	}
	
	override suspend fun showProfile(activity: Activity, targetPlayerId: Long): ResultAPI
			= suspendCoroutine { cont ->
	
	   val fApiName = "showProfile"
		showProfile(fApiName, activity, targetPlayerId) { resultAPI ->
		   cont.resume(resultAPI)
		}
	}

	override fun showProfile(activity: Activity, targetPlayerId: Long, callback: AuthV4.AuthV4ShowProfileListener) {
	   val fApiName = "showProfile(Callback)"
	   showProfile(fApiName, activity, targetPlayerId, callback)
	}
	
	override suspend fun signInGuest(strReCaptchaToken: String?): ResultAPI?
			= suspendCoroutine { cont ->
	   signInGuest("signInGuest", strReCaptchaToken) { resultAPI, _ ->
		  cont.resume(resultAPI)
	   }
	}
	
	override fun signInGuest(strReCaptchaToken: String?, callback: AuthV4.AuthV4SignInListener) {
	   signInGuest("signInGuest(Callback)", strReCaptchaToken, callback)
	}
	
	override suspend fun signInProvider(providerAdapter: AuthV4ProviderAdapter): ResultAPI?
			= suspendCoroutine { cont ->
	   signInProvider("signInProvider", providerAdapter) { resultAPI, _ ->
			cont.resume(resultAPI)
		}
	}
	
	override fun signInProvider(providerAdapter: AuthV4ProviderAdapter, callback: AuthV4.AuthV4SignInListener) {
	   signInProvider("signInProvider(Callback)", providerAdapter, callback)
	}
	
	/**
	 * runBlocking blocks the calling thread until the listener fires.
	 */
	@Throws(RuntimeException::class)
	override fun signInProviderWithPlayer(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?): ResultAPI? = runBlocking {
	   // The listener must fire exactly once. A second resume on the same continuation throws
	   // IllegalStateException, and no call leaves the caller suspended forever.
	   suspendCoroutine { cont ->
		  signInProviderWithPlayer("signInProviderWithPlayer", providerAdapter, strPlayerId) { resultAPI, _ ->
			 cont.resume(resultAPI)
		  }
	   }
	}
	
	override fun signInProviderWithPlayer(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?, listener: AuthV4.AuthV4SignInListener) {
	   signInProviderWithPlayer("signInProviderWithPlayer(Callback)", providerAdapter, strPlayerId, listener)
	}
	
	/************************************ Implements ************************************/
	
	internal var isAutoSignIn = false
	
	internal var isInProgressSign = false
	
	internal fun internalShowMyInquiry(fApiName: String, listener: AuthV4.AuthV4ShowMyInquiryListener) {
	   val uid: String? = AuthV4ProviderHive.getMembershipSession()
	   // Default graph data is added only when a membership session exists. The inquiry UI opens
	   // either way.
	   if (uid != null) {
		  HiveGraph.addDefaultData("peppermint", uid)
	   }
	   
	   val activity = HiveActivity.getRecentActivity()
	   val intent = Intent().apply {
		  putExtra("hive_ui_clear_background", true)
		  putExtra("hive_ui_activity_window_resize_on_keyboard", true)
	   }
	   HiveUiActivity.launch(activity, intent, ShowMyInquiryCallback(fApiName, listener))
	}
	
	internal fun internalShowProfile(fApiName: String,
									 activity: Activity,
									 curPlayerInfo: AuthV4.PlayerInfo,
									 targetPlayerId: Long,
									 listener: AuthV4.AuthV4ShowProfileListener) {
	   val gdid = Property.INSTANCE.getValue(AuthV4Keys.DID)
	   // This is null when the player has no HIVE provider entry.
	   val providerId = (curPlayerInfo.providerInfoData[AuthV4.ProviderType.HIVE] as AuthV4.ProviderInfo?)?.providerUserId
	   val sessionKey = AuthV4ProviderHive.getUserToken()
	   
	   val json = JSONObject()
	   // If any field fails to serialize, the UI is not launched. The listener gets
	   // AuthV4JsonException on the main thread instead.
	   try {
		  put(json, KEY_appid, ConfigurationImpl.getAppId())
		  put(json, KEY_did, gdid)
		  put(json, KEY_sdk_version, "4.24.3.0")
		  put(json, KEY_os_version, Android.osVersion)
		  put(json, KEY_os_api_level, Android.osVersionCode.toString())
		  put(json, KEY_os, Platform.getPlatform())
		  put(json, KEY_device_model, Android.deviceModel)
		  put(json, KEY_country, Android.country)
		  put(json, KEY_game_language, ConfigurationImpl.getHiveLanguage())
		  put(json, KEY_player_id, curPlayerInfo.playerId)
		  put(json, KEY_authorization, curPlayerInfo.playerToken)
		  put(json, KEY_user_id, providerId)
		  put(json, KEY_session_key, sessionKey)
		  put(json, KEY_is_ingame, "Y")
		  put(json, KEY_is_gpg_emulator, Android.isGPGEmulator)
	   }
	   
	   catch (e: Exception) {
		  LoggerImpl.w(AuthV4.TAG, "[showProfile] invalid post data. $e")
		  val resultAPI = ResultAPI(-1, ResultAPI.Code.AuthV4JsonException, "[showProfile] invalid post data. $e")
		  mainLooperHandler.post {
			 LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
			 listener.onAuthV4ShowProfile(resultAPI)
		  }
		  return
	   }
	   val data = json.toString()
	   val intent = Intent()
	     .apply { putExtra("hive_ui_clear_background", true) }
	   HiveUiActivity.launch(activity, intent, ShowProfileCallback(targetPlayerId, data, curPlayerInfo, fApiName, listener))
	}
	
	internal fun internalSignInGuest(fApiName: String, strReCaptchaToken: String?, listener: AuthV4.AuthV4SignInListener) {
	   LoggerImpl.i(AuthV4.TAG, "internalSignInGuest")
	   AuthV4Network.signIn(strReCaptchaToken, SignInGuestCallback(fApiName, listener))
	}
	
	private fun internalSignInPlayer(fApiName: String, listener: AuthV4.AuthV4SignInListener) {
	   LoggerImpl.i(AuthV4.TAG, "internalSignInPlayer")
	   
	   val savedPlayerInfoStr = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
	   val savedPlayerInfo = AuthV4.PlayerInfo.deserialize(savedPlayerInfoStr)
	   // Unreadable saved player info is wiped, so later attempts do not retry the same data, and
	   // sign-in fails with AuthV4InvalidSavedPlayerInfo.
	   if (savedPlayerInfo == null) {
		  Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
		  Property.INSTANCE.writeProperties()
		  onSignInFinish(ResultAPI(-1, ResultAPI.Code.AuthV4InvalidSavedPlayerInfo, "invalid param (not exist saved player info."), null, fApiName, listener)
		  return
	   }
	   
	   val savedPlayerId = Property.INSTANCE.getValue(AuthV4Keys.OFFLINE_AUTHV4_SIGN_IN_FINISH)
	   // Offline sign-in needs all three: no network, offline mode configured, and the saved
	   // offline marker equal to this player's id.
	   if (!HiveLifecycle.getNetworkAvailable() && Configuration.isOfflineMode() && savedPlayerId == savedPlayerInfo.playerId.toString()) {
		  LoggerImpl.i(AuthV4.TAG, "[onSignInFinish. Activate Offline Mode.")
		  
		  // These flags are set before the callback is posted, so the listener already sees a
		  // signed-in, not-in-progress state.
		  setPlayerInfo(savedPlayerInfo)
		  isInProgressSign = false
		  isAutoSignIn = true
		  HiveLifecycle.onSignIn(accountV4)
		  
		  mainLooperHandler.post {
			 LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, ResultAPI().toString())
			 listener.onAuthV4SignIn(ResultAPI(), savedPlayerInfo)
		  }
		  return
	   }
	   // Past the offline path, the marker is cleared before the network call. Offline sign-in
	   // stays unavailable until the marker is written again.
	   Property.INSTANCE.setValue(AuthV4Keys.OFFLINE_AUTHV4_SIGN_IN_FINISH, "")
	   Property.INSTANCE.writeProperties()
	   
	   AuthV4Network.signInPlayer(savedPlayerInfo, SignInPlayerCallback(savedPlayerInfo, fApiName, listener))
	}
	
	internal fun internalSignInProvider(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
	   LoggerImpl.i(AuthV4.TAG, "internalSignInProvider")
	   AuthV4Network.signInIdp(providerAdapter, strPlayerId, SignInProviderCallback(providerAdapter, fApiName, listener))
	}
	
	private fun isRecaptchaEnable(): Boolean {
	   val metadata: JSONObject? = Configuration.getMetaData()
	   if (metadata != null) {
		  try {
			 // optString returns "" for a missing key. Recaptcha is enabled only when the
			 // top-level flag is "1" and some list entry is type v3_app with its own flag "1". Any
			 // exception yields false.
			 val recaptchaEnable = metadata.optString("is_recaptcha")
			 if (recaptchaEnable == "1") {
				val recaptchaInfoList: JSONArray? = metadata.optJSONArray("recaptcha_info_list")
				if (recaptchaInfoList != null) {
				   for (i in 0 until recaptchaInfoList.length()) {
					  val recaptchaInfo: JSONObject? = recaptchaInfoList.optJSONObject(i)
					  if (recaptchaInfo != null) {
						 val recaptchaType = recaptchaInfo.optString("recaptcha_type")
						 val recaptchaActive = recaptchaInfo.optString("is_recaptcha")
						 if (recaptchaType == "v3_app" && recaptchaActive == "1") {
							LoggerImpl.d(AuthV4.TAG,"isRecaptchaEnable: " + true)
							return true
						 }
					  }
				   }
				}
			 }
		  } catch (t: Throwable) {
			 LoggerImpl.w(AuthV4.TAG,"isRecaptchaEnable exception: $t")
		  }
	   }
	   LoggerImpl.d(AuthV4.TAG,"isRecaptchaEnable: " + false)
	   return false
	}

	// Agree 받지 않고 다른 로직들 모두 Skip ..
	internal fun onAgreementFail(resultAPI: ResultAPI) {
	   // Setup fails here only when agreement is not decided by the base account. Otherwise the
	   // failure is just logged.
	   LoggerImpl.i(AuthV4.TAG, "[Setup 6. Agreement Fail, Skip all processes remained]")
	   if (!ConfigurationImpl.isAgreementDetermineBaseAccount()) {
		  onSetupFail(resultAPI)
	   }
	}
	
	private fun onAgreementFinish(agreementJsonArray: JSONArray, cont: CancellableContinuation<Boolean>) {
	   LoggerImpl.i(AuthV4.TAG, "[Setup. save privacy list (age_gate_u13) & initialize 3rd party tracker]")

	   AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)
	   
	   val hiveCountry = ConfigurationImpl.getHiveCountry()
	   var recentSchemeUriString: String? = null
	   // Only the first terms entry for the current Hive country is used. Other types and
	   // countries do not affect the age gate or the privacy list.
	   for (i in 0 until agreementJsonArray.length()) {
		  val agreementJson = agreementJsonArray.optJSONObject(i) ?: continue
		  if (agreementJson.optString("type") == "terms" && agreementJson.optString("country") == hiveCountry) {
			 recentSchemeUriString = agreementJson.optString("scheme")
			 break
		  }
	   }
	   
	   if (!recentSchemeUriString.isNullOrBlank()) {
		  try {
			 val schemeUri = Uri.parse(recentSchemeUriString)
			 // A missing "agreement" parameter gives null and goes to the throw below. A bad
			 // encoding or bad JSON throws here. Both are only logged.
			 val agreementStr: String? = schemeUri.getQueryParameter("agreement")?.toByteArray()?.toBase64Decode(4)?.toString(Charset.forName("UTF-8"))
			 if (agreementStr != null) {
				val agreementJson = JSONObject(agreementStr)
				LoggerImpl.dL(AuthV4.TAG, "[Setup. Agreement Scheme ($hiveCountry) ] : \n${agreementJson.toString(4)}\n")
				LoggerImpl.dR(AuthV4.TAG, "[Setup. Agreement Scheme ($hiveCountry) ]")
				val agreementJsonItem = agreementJson.optJSONObject("item")
				if (agreementJsonItem?.optInt("age_gate_u13") == 1) {
				   ConfigurationImpl.setAgeGateU13(true)
				}
				agreementJsonItem?.run {
				   val privacyListObj = this.optJSONObject("privacy_list")
				   privacyListObj?.run {
					  Android.getHwIds().run {
						 // Each privacy flag defaults to false when privacy_list lacks it.
						 put("androidId", privacyListObj.optBoolean("androidId", false))
						 put("imei", privacyListObj.optBoolean("imei", false))
						 put("advertisingId", privacyListObj.optBoolean("advertisingId", false))
						 put("isLimitAdTracking", privacyListObj.optBoolean("isLimitAdTracking", false))
						 put("vendorId", privacyListObj.optBoolean("vendorId", false))
						 put("deviceToken", privacyListObj.optBoolean("deviceToken", false))
						 put("deviceModel", privacyListObj.optBoolean("deviceModel", false))
						 put("mdn", privacyListObj.optBoolean("mdn", false))
						 put("mcc", privacyListObj.optBoolean("mcc", false))
						 put("mnc", privacyListObj.optBoolean("mnc", false))
						 LoggerImpl.dL(AuthV4.TAG, "Setup. save privacy list : \n${this}")
						 LoggerImpl.dR(AuthV4.TAG, "Setup. save privacy list")
					  }
				   }
				}
			 }
			 else {
				throw Exception("onAgreementFinish, Query Parameter 'agreement' is empty.")
			 }
		  } catch (e: Exception) {
			 LoggerImpl.w(AuthV4.TAG, "[Setup. onAgreementFinish exception]\n" + "    Target Scheme : $recentSchemeUriString\n" + "    $e\n")
		  }
	   }
	   
	   // The continuation is resumed with true even after a parse failure, so setup always moves
	   // past the agreement step. isActive guards against resuming a cancelled continuation.
	   if (cont.isActive) {
		  cont.resume(true)
	   }
	}
	
	private fun onAgreementNotShowFinish(cont: CancellableContinuation<Boolean>) {
	   var agreementJsonArrayLocalSaved: JSONArray? = null
	   // If the key is absent, the array stays null and the ?: below supplies an empty one. Blank
	   // or unparsable saved data also becomes empty, so onAgreementFinish never gets null.
	   Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)?.run {
		  if (this.isNotBlank()) {
			 try {
				agreementJsonArrayLocalSaved = JSONArray(this)
			 }
			 catch (e: Exception) {
				agreementJsonArrayLocalSaved = JSONArray()
			 }
		  }
		  else {
			 agreementJsonArrayLocalSaved = JSONArray()
		  }
	   }
	   onAgreementFinish(agreementJsonArrayLocalSaved ?: JSONArray(), cont)
	}
	
	internal fun onAgreementUiResult(agreementList: ArrayList<Agreement>?, cont: CancellableContinuation<Boolean>) {
	   LoggerImpl.d(AuthV4.TAG, "[Setup. on agreement result & finish}")
	   
	   val localSavedAgreeStr: String? = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
	   val agreementJsonArrayLocalSaved: JSONArray = if (!localSavedAgreeStr.isNullOrBlank()) {
		  try {
			 JSONArray(localSavedAgreeStr)
		  } catch (e: Exception) {
			 JSONArray()
		  }
	   } else {
		  JSONArray()
	   }
	   
	   if (agreementList != null) {
		  try {
			 var hasValidAgree = false
			 agreementList.forEach {
				LoggerImpl.dL(AuthV4.TAG, "[onAgreementResult] $it")
				// An entry is kept when it has a type or a scheme. An entry with both blank is
				// skipped and does not count toward hasValidAgree.
				if (!it.type.isNullOrBlank() || !it.scheme.isNullOrBlank()) {
				   val jsonObject = JSONObject()
				   put(jsonObject, KEY_type, it.type)
				   put(jsonObject, KEY_scheme, it.scheme)
				   put(jsonObject, KEY_app_version, Android.appVersion)
				   put(jsonObject, KEY_mdn, Android.mobileDeviceNumber)
				   put(jsonObject, KEY_country, it.country)
				   put(jsonObject, KEY_language, Android.language)
				   put(jsonObject, KEY_game_language, ConfigurationImpl.getHiveLanguage())
				   var added = false
				   // This merges into the saved list instead of appending. Non-terms entries are
				   // keyed by type alone. Terms entries are keyed by type plus country, so KR and
				   // US terms sit side by side. A match replaces the item at that index, and no
				   // match appends.
				   for (i in 0 until agreementJsonArrayLocalSaved.length()) {
					  val optJsonObj = agreementJsonArrayLocalSaved.optJSONObject(i)
					  if (optJsonObj != null && optJsonObj.optString("type") == it.type) {
						 // terms case 에만 country 별 데이터 다를 수 있음.
						 if ("terms" != it.type) {
							agreementJsonArrayLocalSaved.put(i, jsonObject)
							added = true
							break
						 } else if (optJsonObj.optString("country") == it.country) {
							agreementJsonArrayLocalSaved.put(i, jsonObject)
							added = true
							break
						 }
					  }
				   }
				   if (!added) {
					  agreementJsonArrayLocalSaved.put(jsonObject)
				   }
				   hasValidAgree = true
				   
				   try {
					  // 1. '동의' 처리와 무관하게 scheme parsing 이 필요함.
					  var agreementScheme: JSONObject? = null
					  val schemeUri = Uri.parse(it.scheme)
					  schemeUri.getQueryParameter("agreement")?.toByteArray()?.toBase64Decode()?.run {
						 agreementScheme = JSONObject(this.toString(Charset.forName("UTF-8")))
					  }
					  
					  // 2. 본인 push가 있을 경우, 동의 여부와 무관하게 결과는 항상 전달한다.
					  agreementScheme?.optJSONObject("item")?.run {
						 if (has("push")) {
							// Missing push or night_push flags count as not agreed. The show value
							// from the UI entry is passed along with them.
							val isAgreePush = optBoolean("push", false)
							val isNightAgreePush = optBoolean("night_push", false)
							PushImpl.onAgreement(it.show, Push.RemotePush(isAgreePush, isNightAgreePush))
						 }
					  }
				   } catch (e: Exception) {
					  LoggerImpl.i(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST scheme parsing failed. - $e")
				   }
				}
			 }
			 
			 // The list is saved only when at least one valid entry was merged. Saving also clears
			 // the sent-player list and sets the sent-before-login flag to "false", so the new
			 // agreement counts as not yet sent.
			 if (agreementJsonArrayLocalSaved.length() > 0 && hasValidAgree) {
				Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_DATA, agreementJsonArrayLocalSaved.toString())
				Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, "")
				Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "false")
				Property.INSTANCE.writeProperties()
				LoggerImpl.d(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST added.")
			 } else {
				LoggerImpl.w(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST in onAgreementResult, agreement JsonArray length is ZERO")
			 }
			 
		  } catch (e: Exception) {
			 LoggerImpl.w(AuthV4.TAG, "AUTHV4_AGREEMENT_REQUEST exception in onAgreementResult: $e")
		  }
	   }
	
	   // This is set even when agreementList is null or merging threw, so finishing the agreement
	   // UI is always recorded.
	   Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_EVER, "true")
	   Property.INSTANCE.writeProperties()
	   
	   // The merged array is passed on even when it was not persisted.
	   onAgreementFinish(agreementJsonArrayLocalSaved, cont)
	}
}
