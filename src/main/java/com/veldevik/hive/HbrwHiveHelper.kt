/*
 * Turns SDK results and purchase receipts into the JSON payloads that the bridge classes send back
 * through their callbacks. Every merge method builds {"result":{"code","message"}} and adds "info"
 * only when data is given. The receipt variants first convert each IAPV4Receipt with
 * makeJsonObject and then reuse the same merge methods. All members sit in the companion object,
 * so callers use them without an instance.
 */
package com.veldevik.hive

import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.ResultAPI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HbrwHiveHelper {
    companion object {
        /**
         * A null ResultAPI gives an empty object; otherwise "code" holds the numeric value of the
         * result code.
         */
        fun convertResultApiToJson(resultApi: ResultAPI?): JSONObject {
            val result = JSONObject()
            if (resultApi != null) {
                try {
                    result.put("code", resultApi.code.value)
                    result.put("message", resultApi.message)
                } catch (jsonException: JSONException) {
                    jsonException.printStackTrace()
                }
            }
            return result
        }

        /**
         * The three info overloads differ only in the type stored under "info". A JSONException
         * while building is printed, and the object is returned as far as it got.
         */
        fun mergeResultWithInfo(resultAPI: ResultAPI, info: JSONObject?): JSONObject {
            val result = JSONObject()
            try {
                result.put("result", convertResultApiToJson(resultAPI))

                if (info != null) {
                    result.put("info", info)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return result
        }

        fun mergeResultWithInfo(resultAPI: ResultAPI, info: JSONArray?): JSONObject {
            val result = JSONObject()
            try {
                result.put("result", convertResultApiToJson(resultAPI))

                if (info != null) {
                    result.put("info", info)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return result
        }

        fun mergeResultWithInfo(resultAPI: ResultAPI, info: String?): JSONObject {
            val result = JSONObject()
            try {
                result.put("result", convertResultApiToJson(resultAPI))

                if (info != null) {
                    result.put("info", info)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return result
        }

        fun mergeResultWithInfo(resultAPI: ResultAPI): JSONObject {
            // The cast selects the JSONArray overload, so the call is not ambiguous among the
            // nullable info overloads. With null info the output has only the "result" key.
            return mergeResultWithInfo(resultAPI, null as JSONArray?)
        }

        fun mergeResultWithReceiptInfo(
            result: ResultAPI,
            receipt: IAPV4Receipt?
        ): JSONObject {
            return if (receipt == null) {
                mergeResultWithInfo(result)
            } else {
                mergeResultWithInfo(result, makeJsonObject(receipt))
            }
        }

        fun mergeResultWithReceiptInfo(
            result: ResultAPI,
            receiptList: ArrayList<IAPV4Receipt>?
        ): JSONObject {
            // An empty list still yields "info": []; only a null list omits the key.
            return if (receiptList == null) {
                mergeResultWithInfo(result)
            } else {
                var array = JSONArray()
                for (iapV4Receipt: IAPV4Receipt in receiptList) {
                    array.put(makeJsonObject(iapV4Receipt))
                }
                mergeResultWithInfo(result, array)
            }
        }

        /**
         * Maps receipt fields to payload keys, renaming uniqueId to transactionId and receiptLevel
         * to level. The product's own toJSON output is nested under "product".
         */
        private fun makeJsonObject(iapV4Receipt: IAPV4Receipt): JSONObject {
            val json = JSONObject()
            json.put("marketPid", iapV4Receipt.product.marketPid)
            json.put("bypassInfo", iapV4Receipt.bypassInfo)
            json.put("transactionId", iapV4Receipt.uniqueId)
            json.put("product", iapV4Receipt.product.toJSON())
            json.put("type", iapV4Receipt.type)
            json.put("level", iapV4Receipt.receiptLevel)
            return json
        }

    }
}
