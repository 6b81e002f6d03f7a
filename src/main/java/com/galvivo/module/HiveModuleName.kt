/*
 * Maps each module feature to the fully qualified class name of the interface that defines it,
 * kept as string properties in the companion object of a marker annotation. The annotation has no
 * members, and with SOURCE retention it is dropped at compile time, so it marks a type or
 * parameter only for readers and source tools. The names are the part that exists at run time.
 * Every entry is derived from a class literal rather than typed out, so each string follows its
 * interface if the interface moves.
 */
package com.galvivo.module

import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.analytics.ConsentMode
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.module.interfaces.analytics.ProviderAppsFlyer
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import com.galvivo.module.interfaces.analytics.ProviderSingular
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebookCloudGame
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.module.interfaces.authv4.provider.ProviderHuawei
import com.galvivo.module.interfaces.authv4.provider.ProviderLine
import com.galvivo.module.interfaces.authv4.provider.ProviderOppo
import com.galvivo.module.interfaces.authv4.provider.ProviderQq
import com.galvivo.module.interfaces.authv4.provider.ProviderVivo
import com.galvivo.module.interfaces.authv4.provider.ProviderVk
import com.galvivo.module.interfaces.authv4.provider.ProviderWeChat
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketFacebookCloudGame
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore
import com.galvivo.module.interfaces.iapv4.market.MarketHuawei
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.module.interfaces.iapv4.market.MarketOneStore
import com.galvivo.module.interfaces.iapv4.market.MarketOneStoreV4
import com.galvivo.module.interfaces.iapv4.market.MarketOppo
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import com.galvivo.module.interfaces.iapv4.market.MarketVivo
import com.galvivo.module.interfaces.iapv4.market.MarketXiaomi
import com.galvivo.module.interfaces.plugin.C2s
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.module.interfaces.push.AmazonAdm
import com.galvivo.module.interfaces.push.FacebookCloudGameA2u
import com.galvivo.module.interfaces.push.GoogleFcm

/**
 * TYPE lets the annotation sit on a type usage and VALUE_PARAMETER on a function or constructor
 * parameter. Neither use is kept in bytecode, so reflection at run time cannot see it.
 */
@Target(AnnotationTarget.TYPE,AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class HiveModuleName {

    /**
     * Each value is Class.getName() of a module interface. For example, Analytics is
     * "com.galvivo.module.interfaces.HiveAnalytics". Moving or renaming an interface changes its
     * string, so any stored or hard-coded copy of these names must change with it.
     */
    companion object {
        /**
         * These are plain val, not const val, because Class.getName() is not a compile-time
         * constant. So none can be an annotation argument, and each is computed when the class is
         * initialized. Kotlin also exposes them through getters, so Java code reaches them as
         * HiveModuleName.Companion.getService_Google_Base() and so on.
         */
        val service_Google_Base = GoogleBase::class.java.name

        /**
         * Reading this or any other entry initializes every entry at once, which resolves all the
         * class literals here. If any one interface is absent from the runtime classpath, the
         * first access to any name fails with NoClassDefFoundError, not only access to that
         * interface's own name.
         */
        val Analytics = HiveAnalytics::class.java.name
        /**
         * Names under a top module carry a lowercase prefix for that module, while the top modules
         * themselves are capitalized. Callers depend on these property names, so renaming one
         * breaks them even when its string stays the same.
         */
        val analytics_Consent_Mode = ConsentMode::class.java.name
        val analytics_Provider_Adjust = ProviderAdjust::class.java.name
        val analytics_Provider_AppsFlyer = ProviderAppsFlyer::class.java.name
        val analytics_Provider_Firebase = ProviderFirebase::class.java.name
        val analytics_Provider_Singular = ProviderSingular::class.java.name

        /**
         * Auth and AuthV4 name two different interfaces and so give two different strings. Only
         * the entries listed under AuthV4 come from the authv4 packages.
         */
        val Auth = HiveAuth::class.java.name

        val AuthV4 = HiveAuthV4::class.java.name
        val authV4_Google_InAppUpdate = GoogleInAppUpdate::class.java.name
        val authV4_Google_Recaptcha = GoogleRecaptcha::class.java.name
        val authV4_Device_Management = DeviceManagement::class.java.name
        val authV4_Real_Name_Verification= RealNameVerification::class.java.name
        /**
         * Provider entries sit one package level deeper. authV4_Provider_Line is
         * "com.galvivo.module.interfaces.authv4.provider.ProviderLine", while
         * authV4_Google_Recaptcha, one level up, is
         * "com.galvivo.module.interfaces.authv4.GoogleRecaptcha".
         */
        val authV4_Provider_Apple_SignIn = ProviderAppleSignIn::class.java.name
        val authV4_Provider_Facebook = ProviderFacebook::class.java.name
        val authV4_Provider_FacebookCloudGame = ProviderFacebookCloudGame::class.java.name
        val authV4_Provider_Google_PlayGames = ProviderGooglePlayGames::class.java.name
        val authV4_Provider_Google_SignIn = ProviderGoogleSignIn::class.java.name
        val authV4_Provider_Hive_Membership = ProviderHiveMembership::class.java.name
        val authV4_Provider_Huawei = ProviderHuawei::class.java.name
        val authV4_Provider_Line = ProviderLine::class.java.name
        val authV4_Provider_Oppo = ProviderOppo::class.java.name
        val authV4_Provider_Qq = ProviderQq::class.java.name
        val authV4_Provider_Vivo = ProviderVivo::class.java.name
        val authV4_Provider_Vk = ProviderVk::class.java.name
        val authV4_Provider_WeChat = ProviderWeChat::class.java.name
        val authV4_Provider_Weverse = ProviderWeverse::class.java.name
        val authV4_Provider_Xiaomi = ProviderXiaomi::class.java.name

        val DataStore = HiveDataStore::class.java.name

        val Hercules = HiveHercules::class.java.name

        /**
         * Market entries come from iapv4.market, and Repayment comes from iapv4 itself.
         * iapV4_Market_OneStore and iapV4_Market_OneStoreV4 refer to two distinct interfaces, so
         * their strings never compare equal.
         */
        val IapV4 = HiveIapV4::class.java.name
        val iapV4_Repayment = Repayment::class.java.name
        val iapV4_Market_Amazon = MarketAmazon::class.java.name
        val iapV4_Market_Facebook_CloudGame = MarketFacebookCloudGame::class.java.name
        val iapV4_Market_Google = MarketGoogle::class.java.name
        val iapV4_Market_HiveStore = MarketHiveStore::class.java.name
        val iapV4_Market_Huawei = MarketHuawei::class.java.name
        val iapV4_Market_Lebi = MarketLebi::class.java.name
        val iapV4_Market_OneStore = MarketOneStore::class.java.name
        val iapV4_Market_OneStoreV4 = MarketOneStoreV4::class.java.name
        val iapV4_Market_Oppo = MarketOppo::class.java.name
        val iapV4_Market_Samsung = MarketSamsung::class.java.name
        val iapV4_Market_Vivo = MarketVivo::class.java.name
        val iapV4_Market_Xiaomi = MarketXiaomi::class.java.name

        val Promotion = HivePromotion::class.java.name
        /**
         * This resolves to "com.galvivo.module.interfaces.promotion.GoogleInAppReview", one
         * package below Promotion, which is the top-level HivePromotion.
         */
        val promotion_Google_InAppReview = GoogleInAppReview::class.java.name

        /**
         * All push entries are named after their interface in com.galvivo.module.interfaces.push. For
         * example, Push_Google_Fcm is "com.galvivo.module.interfaces.push.GoogleFcm".
         */
        val push_Amazon_Adm = AmazonAdm::class.java.name
        val push_FacebookCloudGame_A2u = FacebookCloudGameA2u::class.java.name
        val push_Google_Fcm = GoogleFcm::class.java.name

        /**
         * UserEngagement, Social and SocialV4 have no entries beneath them here. Each is only the
         * name of its top-level interface, for example
         * "com.galvivo.module.interfaces.HiveSocialV4" for SocialV4.
         */
        val UserEngagement = HiveUserEngagement::class.java.name

        val Social = HiveSocial::class.java.name
        val SocialV4 = HiveSocialV4::class.java.name

        /**
         * Plugin_C2s resolves to "com.galvivo.module.interfaces.plugin.C2s". It comes from the plugin
         * package, unlike the entries above it.
         */
        val plugin_C2s = C2s::class.java.name
    }
}
