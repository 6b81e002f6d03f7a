package com.veldevik.hive

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.veldevik.SdkBinderCallback
import org.json.JSONArray
import org.json.JSONObject

/** Reports getProductInfo to the game: "success" or "fail" with {"result":..,"info":{"products":[..],"balance":n}}. */
class HbrwHiveBillingGetProductInfoListener(private val callback: SdkBinderCallback) : IAPV4.IAPV4ProductInfoListener {
    override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) {
        val products = JSONArray()
        iapV4ProductList?.forEach { products.put(it.toJSON()) }
        val info = JSONObject().put("products", products).put("balance", balance)
        val json = HbrwHiveHelper.mergeResultWithInfo(result, info)
        callback.onFinish(if (result.isSuccess) "success" else "fail", json.toString())
    }
}
