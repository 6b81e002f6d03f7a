/*
 * Declares the authentication module contract: setup, guest and provider sign-in, account conflict
 * handling, and inquiry, profile and adult-confirm screens. Several operations come in pairs: a
 * suspend form that returns ResultAPI, and a listener form that reports the result asynchronously.
 * The module name and an empty version map are provided by default, so implementations only need
 * to supply the operations.
 */
package com.galvivo.module.interfaces

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import java.util.HashMap

interface HiveAuthV4 : HiveModule {
    override fun getHiveModuleName(): String
        = HiveModuleName.AuthV4
    override fun getVersionInfo(): Map<String, String>
        = HashMap<String, String>()

    fun setup(setupListener: AuthV4.AuthV4SetupListener?)
    suspend fun signInGuest(strReCaptchaToken: String?): ResultAPI?
    fun signInGuest(strReCaptchaToken: String?, callback: AuthV4.AuthV4SignInListener)
    suspend fun signInProvider(providerAdapter: AuthV4ProviderAdapter): ResultAPI?
    fun signInProvider(providerAdapter: AuthV4ProviderAdapter, callback: AuthV4.AuthV4SignInListener)
    /**
     * Not a suspend function, yet it returns the result directly; the next overload hands the
     * result to a listener instead.
     */
    fun signInProviderWithPlayer(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?): ResultAPI?
    fun signInProviderWithPlayer(providerAdapter: AuthV4ProviderAdapter, strPlayerId: String?, listener: AuthV4.AuthV4SignInListener)
    fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?)
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener?)
    fun setCheckProviderListener(checkProviderListener: AuthV4.AuthV4CheckProviderListener?)
    fun setFacebookPermission(permission: List<String>?)
    fun setProviderChangedListener(listener: AuthV4.AuthV4CheckProviderListener?)
    fun setRecentConflictPlayerInfo(playerInfo: AuthV4.PlayerInfo)
    fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener?)
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener?)
    fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener?)
    fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener?)
    /**
     * Suspend counterpart of the listener form above; its ResultAPI is non-null, unlike the
     * nullable results of the sign-in suspend forms.
     */
    suspend fun showMyInquiry(): ResultAPI
    fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener?)
    suspend fun showProfile(activity: Activity, targetPlayerId: Long): ResultAPI
    fun showProfile(activity: Activity, targetPlayerId: Long, callback: AuthV4.AuthV4ShowProfileListener)
}
