/*
 * Extension helpers for org.json JSONObject that store Kotlin nulls as JSONObject.NULL. putCheck
 * is the common write path: it maps null to NULL and, if put throws, logs a warning and stores
 * NULL for that key instead. putCI fills shared device, SDK and app fields from Configuration,
 * Platform and Product. It fills only keys that are missing or already NULL, so values set earlier
 * by the caller are kept. The two-argument put leaves a fixed set of keys absent when their value
 * is null, and writes NULL for any other key.
 */
package com.galvivo.core

import com.galvivo.core.Configuration
import com.galvivo.core.Platform
import com.galvivo.core.Product
import org.json.JSONObject

//**********************************************************************************************
//扩展JsonObject方法
//**********************************************************************************************

/**
 * 空值处理
 */
fun checkJsonNull(ref: Any?): Any {
    // For example, null becomes JSONObject.NULL, while "en" or 0 is returned unchanged.
    return ref ?: JSONObject.NULL
}

/**
 * 添加空值数据
 */
infix fun JSONObject.put(key: HiveKeys): JSONObject {
    // The key is written with an explicit NULL, so it serializes as null rather than being absent.
    return this.putCheck(key.value, JSONObject.NULL)
}

/**
 * 添加公共数据
 */
fun JSONObject.putCI(): JSONObject {
    // isNull is true both for an absent key and for one mapped to JSONObject.NULL, so a
    // placeholder written by put(key) gets filled here.
    if (this.isNull(HiveKeys.KEY_language.value)) {
        putCheck(HiveKeys.KEY_language.value, Platform.getLanguage()) //设备语言
    }
    if (this.isNull(HiveKeys.KEY_game_language.value)) {
        putCheck(HiveKeys.KEY_game_language.value, Configuration.gameLanguage) //游戏语言
    }
    if (this.isNull(HiveKeys.KEY_device_country.value)) {
        putCheck(HiveKeys.KEY_device_country.value, Platform.getCountry()) //设备国家
    }
    if (this.isNull(HiveKeys.KEY_hive_country.value)) {
        putCheck(HiveKeys.KEY_hive_country.value, Configuration.hiveCountry) //Hive国家
    }
    if (this.isNull(HiveKeys.KEY_server_id.value)) {
        putCheck(HiveKeys.KEY_server_id.value, Configuration.serverId) //服务器Id
    }
    if (this.isNull(HiveKeys.KEY_sdk_version.value)) {
        putCheck(HiveKeys.KEY_sdk_version.value, Configuration.sdkVersion) //SDK版本号
    }
    if (this.isNull(HiveKeys.KEY_track.value)) {
        putCheck(HiveKeys.KEY_track.value, Configuration.trackVersion) //Track设置
    }
    if (this.isNull(HiveKeys.KEY_interface_version.value)) {
        putCheck(HiveKeys.KEY_interface_version.value, Configuration.interfaceVersion) //接口版本
    }
    if (this.isNull(HiveKeys.KEY_build_time.value)) {
        putCheck(
            HiveKeys.KEY_build_time.value,
            Configuration.sdkBuildTime
        ) //SDK打包时间
    }
    if (this.isNull(HiveKeys.KEY_timezone.value)) {
        putCheck(HiveKeys.KEY_timezone.value, Configuration.timezone) //时区
    }
    if (this.isNull(HiveKeys.KEY_analytics_id.value)) {
        putCheck(HiveKeys.KEY_analytics_id.value, Configuration.analyticsId) //分析Id
    }
    if (this.isNull(HiveKeys.KEY_app_version.value)) {
        putCheck(HiveKeys.KEY_app_version.value, Product.getBuildVersion()) //app版本号
    }
    // The display version uses the same Product.getBuildVersion() value as the app version.
    if (this.isNull(HiveKeys.KEY_app_version_display.value)) {
        putCheck(
            HiveKeys.KEY_app_version_display.value,
            Product.getBuildVersion()
        ) //app显示版本号
    }
    // This key is written only when the flag is true. When the flag is false, the key keeps its
    // prior state, absent or NULL.
    if (this.isNull(HiveKeys.KEY_age_gate_u13.value)) {
        if (Configuration.ageGateU13) {
            putCheck(HiveKeys.KEY_age_gate_u13.value, true) //年龄门信息
        }
    }
    if (this.isNull(HiveKeys.KEY_is_url_encode.value)) {
        putCheck(
            HiveKeys.KEY_is_url_encode.value,
            Configuration.isUrlEncode
        ) //是否URL编码
    }

    return this
}

/**
 * 写入数据，异常时写入空值
 */
fun JSONObject.putCheck(name: String, value: Any?): JSONObject {
    // For example, a non-finite Double such as NaN makes put throw, and the key is then stored as
    // NULL.
    try {
        return this.put(name, checkJsonNull(value))
    } catch (e: Exception) {
        Logger.coreLog(
            "key: " + name + " Exception - " + e.toString(),
            Logger.LogType.Warning
        )
        return this.put(name, JSONObject.NULL)
    }
}

fun JSONObject.put(key: HiveKeys, value: Any?): JSONObject {
    return when (key) {
        // For the keys listed here, a null value means "leave the field out". For all other keys,
        // a null is written as NULL.
        HiveKeys.KEY_language, HiveKeys.KEY_game_language, HiveKeys.KEY_device_country, HiveKeys.KEY_hive_country, HiveKeys.KEY_server_id, HiveKeys.KEY_sdk_version,
        HiveKeys.KEY_timezone, HiveKeys.KEY_analytics_id, HiveKeys.KEY_app_version, HiveKeys.KEY_app_version_display,
        HiveKeys.KEY_is_url_encode, HiveKeys.KEY_mac, HiveKeys.KEY_mcc, HiveKeys.KEY_mnc, HiveKeys.KEY_mq_mac, HiveKeys.KEY_mq_mcc, HiveKeys.KEY_mq_mnc, HiveKeys.KEY_mq_imei, HiveKeys.KEY_oq_mac, HiveKeys.KEY_oq_mcc, HiveKeys.KEY_oq_mnc -> {
            // Traced: put(HiveKeys.KEY_mcc, null) leaves the object unchanged, while the same call
            // with a key not listed above stores NULL.
            val info = checkJsonNull(value)
            if (JSONObject.NULL != info) {
                this.putCheck(key.value, info)
            } else {
                // The object is returned unchanged so that calls can still be chained.
                this
            }
        }
        else -> {
            this.putCheck(key.value, value)
        }
    }
}
