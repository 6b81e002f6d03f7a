package com.veldevik.util

import android.util.Base64

import com.veldevik.firebase.HbrwCrashlytics

import org.json.JSONException
import org.json.JSONObject

class HbrwUtils {
    companion object {
        // Base64 String을 Decode
        fun decodeBase64(base64: String): String {
            val decodedBytes: ByteArray = Base64.decode(base64, Base64.DEFAULT)
            return decodedBytes.toString(Charsets.UTF_8)
        }

        // Base64 String을 인코딩
        fun encodeBase64(str: String): String {
            val strBytes: ByteArray = str.toByteArray(Charsets.UTF_8)
            // DEFAULT wraps lines every 76 characters and ends the output with a newline.
            return Base64.encodeToString(strBytes, Base64.DEFAULT)
        }

        // json에 jsonKey Value로부터 int 추출
        fun getValidJsonInt(jsonObject: JSONObject, jsonKey: String):Int? {
            try {
                // A missing key or JSON null gives null. An unconvertible value is reported to
                // Crashlytics and also gives null. A numeric string "42" yields 42.
                if (!jsonObject.isNull(jsonKey)) {
                    return jsonObject.getInt(jsonKey)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                HbrwCrashlytics.recordException(e)
            }

            return null
        }

        // json에 jsonKey Value로부터 long extract
        fun getValidJsonLong(jsonObject: JSONObject, jsonKey: String):Long? {
            try {
                if (!jsonObject.isNull(jsonKey)) {
                    return jsonObject.getLong(jsonKey)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                HbrwCrashlytics.recordException(e)
            }

            return null
        }

        // json에 jsonKey Value로부터 json string extract
        fun getValidJsonString(jsonObject: JSONObject, jsonKey: String): String? {
            if (!jsonObject.isNull(jsonKey)) {
                val value = jsonObject.getString(jsonKey)
                // "" also returns null, so it can't be told apart from a missing key. A numeric
                // value 5 comes back as "5".
                if (value != "") {
                    return jsonObject.getString(jsonKey)
                }
            }
            return null
        }

        // String을 특정 Array로 바꾸는 generic function
        // inline keyword is required to use reified type parameter
        inline fun <reified T> stringToArray(input: String, transform: (String) -> T): Array<T> {
            // 콤마로 분리하고 공백 제거
            val strings = input.split(",").map { it.trim() }

            // 함수로 변환하고 리스트에 저장
            val transformedList = strings.map { transform(it) }

            // reified type parameter로 필요한 타입의 array로 변환
            val result = transformedList.toTypedArray()

            // "1, 2,3" with toInt gives [1, 2, 3]. Empty input still passes one "" to transform.
            return result
        }
    }
}
