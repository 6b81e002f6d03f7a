/*
 * Wraps the asynchronous key-value DataStore API so each call reports back through an
 * SdkBinderCallback. Every method forwards its arguments and waits for the DataStore completion
 * lambda. It then uses HbrwHiveHelper.mergeResultWithInfo to build {"result":{...},"info":...}
 * from the ResultAPI and any returned data, and passes that string to onFinish, tagged with the
 * method's own name. No state is kept between calls.
 */
package com.veldevik.hive

import com.veldevik.SdkBinderCallback
import com.galvivo.DataStore
import com.galvivo.ResultAPI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HbrwHiveDataStore {
    fun getMyData(key: String, callback: SdkBinderCallback) {
        DataStore.get(
            key
        ) { result: ResultAPI?, value: String? ->
            val resultObj =
                HbrwHiveHelper.mergeResultWithInfo(result!!, value)
            callback.onFinish("getMyData", resultObj.toString())
        }
    }

    fun getMyDataAll(callback: SdkBinderCallback) {
        DataStore.getMyData { result: ResultAPI?, map: Map<String, String>? ->
            val keyValueJson = JSONObject()
            if (map != null) {
                try {
                    for ((key, value) in map) {
                        keyValueJson.put(key, value)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            val resultObj =
                HbrwHiveHelper.mergeResultWithInfo(result!!, keyValueJson)
            callback.onFinish("getMyDataAll", resultObj.toString())
        }
    }

    fun getUsersData(key: String, callback: SdkBinderCallback) {
        DataStore.getUsersData( key ) { result: ResultAPI?, _: String?, usersData: Map<Long, String> ->
            val data = JSONArray(usersData.map { (playerId, value) -> JSONObject().put("playerId", playerId).put("value", value) })
            val resultObj =
                HbrwHiveHelper.mergeResultWithInfo( result!!, data )
            callback.onFinish( "getUsersData", resultObj.toString())
        }
    }

    fun setData(key: String, value: String, callback: SdkBinderCallback) {
        DataStore.set(
            key, value
        ) { result: ResultAPI? ->
            val resultObj =
                HbrwHiveHelper.mergeResultWithInfo(result!!)
            callback.onFinish("setData", resultObj.toString())
        }
    }

    fun setMap(jsonString: String, callback: SdkBinderCallback) {
        // Throws JSONException before any DataStore call when jsonString is not a JSON object, so
        // the callback is then not invoked.
        val inputJson = JSONObject(jsonString)
        val mapValue = toMap(inputJson)

        DataStore.set(
            mapValue
        ) { result: ResultAPI? ->
            val resultObj =
                HbrwHiveHelper.mergeResultWithInfo(result!!)
            callback.onFinish("setMap", resultObj.toString())
        }
    }

    // JSON null values are stored as empty strings
    private fun toMap(json: JSONObject): Map<String, String> {
        // Every top-level value is turned into a string with toString, so numbers, booleans and
        // nested values become their JSON text, e.g. {"a":1,"b":{"c":2}} maps to a="1" and
        // b="{"c":2}".
        return json.keys().asSequence().associateWith {
            val value = json.get(it)
            if (value == JSONObject.NULL) "" else value.toString()
        }
    }
}
