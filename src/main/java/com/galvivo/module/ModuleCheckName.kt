package com.galvivo.module

/**
 * Keys of the version map that ModuleChecker reports. Keys starting with "hive-" are SDK modules;
 * the others are outside libraries, named by their Maven coordinates.
 */
object ModuleCheckName {
    const val hive_Core = "hive-core"
    const val hive_Protocol = "hive-protocol"
    const val hive_Ui = "hive-ui"
    const val hive_Analytics_Adjust = "hive-analytics-adjust"
    const val hive_Analytics_Firebase = "hive-analytics-firebase"
    const val hive_Authv4_Apple_Signin = "hive-authv4-apple-signin"
    const val hive_Authv4_Google_Inappupdate = "hive-authv4-google-inappupdate"
    const val hive_Authv4_Google_Signin = "hive-authv4-google-signin"
    const val hive_Datastore = "hive-datastore"
    const val hive_Hercules = "hive-hercules"
    const val hive_Iapv4 = "hive-iapv4"
    const val hive_Iapv4_Market_Google = "hive-iapv4-market-google"
    const val hive_Iapv4_Repayment = "hive-iapv4-repayment"
    const val hive_Promotion_Google_Inappreview = "hive-promotion-google-inappreview"
    const val Hive_Push_Google_Fcm = "hive-push-google-fcm"

    const val androidx_Appcompat = "androidx.appcompat:appcompat"
    const val androidx_Browser = "androidx.browser:browser"
    const val androidx_Cardview = "androidx.cardview:cardview"
    const val androidx_Core = "androidx.core:core"
    const val androidx_Emoji2 = "androidx.emoji2:emoji2"
    const val androidx_Lifecycle_Livedata = "androidx.lifecycle:lifecycle-livedata-ktx"
    const val androidx_Lifecycle_Runtime = "androidx.lifecycle:lifecycle-runtime-ktx"
    const val androidx_Lifecycle_Viewmodel = "androidx.lifecycle:lifecycle-viewmodel-ktx"
    const val androidx_Recyclerview = "androidx.recyclerview:recyclerview"
    const val androidx_Startup = "androidx.startup:startup-runtime"
    const val kotlinx_Coroutines_Android = "org.jetbrains.kotlinx:kotlinx-coroutines-android"
    const val kotlinx_Coroutines_Core = "org.jetbrains.kotlinx:kotlinx-coroutines-core"

    const val adjust_Android_Signature = "com.adjust.signature:adjust-android-signature"
    const val adjust_Sdk = "com.adjust.sdk:adjust-android"
    const val Firebase_Messaging = "com.google.firebase:firebase-messaging"
    const val firebase_Analytics = "com.google.firebase:firebase-analytics"
    const val google_Play_Appupdate = "com.google.android.play:app-update"
    const val google_Play_Review = "com.google.android.play:review"
    const val hercules_Security = "hercules-security"
    const val play_Services_Ads_Identifier = "com.google.android.gms:play-services-ads-identifier"
    const val play_Services_Analytics = "com.google.android.gms:play-services-analytics"
    const val play_Services_Auth = "com.google.android.gms:play-services-auth"
}
