/*
 * Caches server responses for market lists and product data in one file-backed property store, so
 * data whose update date hasn't changed can be reused. Keys are built by CachedSpec from app,
 * market, country and pid type. compareMarketList merges cached pid lists into matching response
 * markets and clears product entries for markets whose date changed. compareMarketProducts and
 * compareProductProducts keep the per-market entries in step with the newest response. Each method
 * that changes the store calls writeProperties before returning, and the getters delete stored
 * entries that no longer parse.
 */
package com.galvivo.iapv4

import com.galvivo.base.CacheProperty
import com.galvivo.core.Configuration
import com.galvivo.core.similar
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

object IapV4NetworkCache {
    /**
     * The defaults are read when each instance is built, so a later spec may carry different
     * values; copy() builds a new instance, so init runs and logs again.
     */
    data class CachedSpec(
        val appId: String = Configuration.appId,
        val marketId: Int = IapV4Impl.selectedMarket.value,
        val hiveCountry: String = Configuration.hiveCountry,
        val pidType: String
    ) {
        init {
            LoggerImpl.dL("[HiveIAPV4NetworkCache] create CachedSpec: $this")
            LoggerImpl.dR("[HiveIAPV4NetworkCache] create CachedSpec")
        }

        /**
         * The market list key leaves out marketId, so specs differing only in market share one
         * list: with appId a, marketId 3, country KR and pidType p, CACHED_MARKETS gives
         * iapv4.cached_markets_a_KR_p while CACHED_PRODUCT_PRODUCTS gives
         * iapv4.cached_product_products_a_3_KR_p.
         */
        fun toSpecString(name: String): String {
            return when(name) {
                CACHED_MARKETS -> "${CACHED_MARKETS}_${appId}_${hiveCountry}_$pidType"
                else -> "${name}_${appId}_${marketId}_${hiveCountry}_$pidType"
            }
        }

        override fun toString(): String = "${appId}_${marketId}_${hiveCountry}_$pidType"
    }
    private const val iapv4CacheFileName: String = "hiveiapv4cache.dat"
    private const val CACHED_MARKET_PRODUCTS: String = "iapv4.cached_market_products"
    private const val CACHED_PRODUCT_PRODUCTS: String = "iapv4.cached_product_products"
    private const val CACHED_PRODUCT_UPDATE_DATE: String = "iapv4.cached_product_update_date"
    private const val CACHED_MARKETS: String = "iapv4.cached_markets"
    private var iapv4CacheProperty = CacheProperty(cacheFileName = iapv4CacheFileName)

    @JvmSynthetic
    fun compareMarketList(cachedSpec: CachedSpec, responseMarketJsonArray: JSONArray?): JSONArray?{
        // A null response leaves the stored list untouched.
        if(responseMarketJsonArray == null) {
            LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList responseMarketJsonList is null")
            return null
        }

        val cachedMarkets = getCachedMarkets(cachedSpec)

        for( i in 0 until responseMarketJsonArray.length()) {
            // Failures are caught per market, so a bad entry is logged and skipped while the rest
            // are still merged and stored.
            try {
                if(cachedMarkets != null) {
                    val responseMarketId = responseMarketJsonArray.getJSONObject(i).optInt("market_id")
                    val responseUpdateDate = responseMarketJsonArray.getJSONObject(i).optString("update_date")
                    // A response market with no cached counterpart keeps its own lists and its
                    // product entries are left alone.
                    for( j in 0 until cachedMarkets.length()) {
                        // optInt gives 0 for a missing market_id, so such entries on both sides
                        // match; cachedMarketId is null only when the cached element isn't an
                        // object.
                        val cachedMarketId = cachedMarkets.optJSONObject(j)?.optInt("market_id")
                        val cachedUpdateDate = cachedMarkets.optJSONObject(j)?.optString("update_date")
                        val cachedPidList = cachedMarkets.optJSONObject(j)?.optJSONArray("market_pid_list") ?: JSONArray()
                        val cachedSubsPidList = cachedMarkets.optJSONObject(j)?.optJSONArray("market_subs_pid_list") ?: JSONArray()

                        if(cachedMarketId == null || responseMarketId != cachedMarketId) {
                            continue
                        }

                        // A blank response date never reuses cached lists, even when the cached
                        // date is blank too.
                        if(responseUpdateDate.isNotBlank() && responseUpdateDate == cachedUpdateDate) {
                            responseMarketJsonArray.getJSONObject(i).put("market_pid_list", cachedPidList)
                            responseMarketJsonArray.getJSONObject(i).put("market_subs_pid_list", cachedSubsPidList)
                            continue
                        }

                        //if not similar, remove cached market products
                        //remove cached update date && product products
                        removeCachedProducts(cachedSpec.copy(marketId = responseMarketId))
                    }
                }
            } catch (t: Throwable) {
                LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList exception: $t")
            }
        }

        //update markets
        iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_MARKETS), responseMarketJsonArray.toString())
        iapv4CacheProperty.writeProperties()

        LoggerImpl.d("[HiveIAPV4NetworkCache] compared MarketList: $responseMarketJsonArray")
        return responseMarketJsonArray
    }

    @JvmSynthetic
    fun compareMarketProducts(cachedSpec: CachedSpec, marketProductInfo: JSONObject?) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts \nmarketProductInfo: $marketProductInfo\n")

        if(marketProductInfo == null) {
            removeCachedProducts(cachedSpec = cachedSpec)
            return
        }

        val isSimilar = similar(marketProductInfo, getCachedMarketProducts(cachedSpec = cachedSpec))
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts isSimilar: $isSimilar")
        if(!isSimilar) {
            removeCachedProducts(cachedSpec = cachedSpec)
        }

        //update newest MarketProducts
        iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS), marketProductInfo.toString())
        iapv4CacheProperty.writeProperties()
    }

    @JvmSynthetic
    fun compareProductProducts(cachedSpec: CachedSpec, responseProducts: JSONArray?, responseUpdateDate: String): JSONArray? {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareProductProducts \nresponseProducts: $responseProducts\nresponseUpdateDate: $responseUpdateDate\n")
        //get cached data
        var products: JSONArray? = getCachedProductProducts(cachedSpec = cachedSpec)
        val cachedUpdateDate = getCachedProductUpdateDate(cachedSpec = cachedSpec)

        if(responseUpdateDate.isBlank() || responseUpdateDate != cachedUpdateDate || products == null) {
            //not similar
            //update responseDate
            //update responseProducts
            if(responseProducts != null && responseProducts.length() > 0) {
                iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS), responseProducts.toString())
                iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE), responseUpdateDate)
                iapv4CacheProperty.writeProperties()
            }

            //returns currentProducts
            products = responseProducts
        }

        return products
    }

    @JvmSynthetic
    fun getCachedMarketProducts(cachedSpec: CachedSpec): JSONObject? {
        val specString = cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS)
        var cachedJSONObject: JSONObject? = null
        iapv4CacheProperty.getValue(specString)?.let {
            cachedJSONObject = runCatching {
                JSONObject(it)
            }.onFailure {
                LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketProducts exception: $it")
                iapv4CacheProperty.removeValue(specString)
                iapv4CacheProperty.writeProperties()
            }.getOrNull()
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketProducts: $cachedJSONObject")
        }
        return cachedJSONObject
    }

    @JvmSynthetic
    fun getCachedMarketUpdateDate(cachedSpec: CachedSpec): JSONArray? {
        return runCatching {
            getCachedMarkets(cachedSpec)?.apply {
                for(i in 0 until length()) {
                    val cachedMarkets = optJSONObject(i)
                    cachedMarkets?.remove("market_pid_list")
                    cachedMarkets?.remove("market_subs_pid_list")
                }
            }
        }.onFailure {
            LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate  exception: $it")
        }.getOrNull().also {
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate: $it")
        }
    }

    @JvmSynthetic
    fun getCachedMarkets(cachedSpec: CachedSpec): JSONArray? {
        val specString = cachedSpec.toSpecString(CACHED_MARKETS)
        var cachedJSONArray: JSONArray? = null
        iapv4CacheProperty.getValue(specString)?.let {
            cachedJSONArray = runCatching {
                JSONArray(it)
            }.onFailure {
                LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarkets exception: $it")
                iapv4CacheProperty.removeValue(specString)
                iapv4CacheProperty.writeProperties()
            }.getOrNull()
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarkets: $cachedJSONArray")
        }
        return cachedJSONArray
    }

    @JvmSynthetic
    fun getCachedProductProducts(cachedSpec: CachedSpec): JSONArray? {
        val specString = cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS)
        var cachedJSONArray: JSONArray? = null
        iapv4CacheProperty.getValue(specString)?.let {
            cachedJSONArray = runCatching {
                JSONArray(it)
            }.onFailure {
                LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedProductProducts exception: $it")
                iapv4CacheProperty.removeValue(specString)
                iapv4CacheProperty.writeProperties()
            }.getOrNull()
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductProducts: $cachedJSONArray")
        }
        return cachedJSONArray
    }

    @JvmSynthetic
    fun getCachedProductUpdateDate(cachedSpec: CachedSpec): String? {
        val dateString = cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE)
        var cachedUpdateDate: String? = null
        iapv4CacheProperty.getValue(dateString)?.let {
            cachedUpdateDate = it
        }
        LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductUpdateDate: $cachedUpdateDate")
        return cachedUpdateDate
    }

    @JvmSynthetic
    fun removeCachedProducts(cachedSpec: CachedSpec) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] removeCachedProducts")
        //remove cached marketProducts
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS))
        //remove cached products and updateDate
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS))
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE))
        //save changes
        iapv4CacheProperty.writeProperties()
    }
}
