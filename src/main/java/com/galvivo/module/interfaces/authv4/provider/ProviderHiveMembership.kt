/*
 * Declares the module contract for Hive Membership: login and getSession take optional player info
 * and report through ResultCallback. Uid, session and profile values are exposed as nullable
 * properties, and logout reports a Boolean.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import callback.ResultCallback

interface ProviderHiveMembership : HiveModule {
    override fun getHiveModuleName() = HiveModuleName.authV4_Provider_Hive_Membership
    val uid: String?
    val hiveSession: String?
    val memberSession: String?
    val profileName: String?
    val profileImg: String?
    fun login(
        activity: Activity,
        playerInfo: AuthV4.PlayerInfo?,
        did: String,
        listener: ResultCallback,
    )

    fun logout(): Boolean
    fun getSession(
        playerInfo: AuthV4.PlayerInfo?,
        callback: ResultCallback,
    )
}
