// Stand-in for Firebase Remote Config's Kotlin extensions (com.google.firebase.remoteconfig.ktx:
// Firebase.remoteConfig and remoteConfigSettings), which no registry here serves.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

private val remoteConfigInstance by lazy { FirebaseRemoteConfig() }

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = remoteConfigInstance

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
