// Stand-in for the scrambled accessor names that PlayStoreHelper calls on billing 7.1.1's served
// Purchase, AccountIdentifiers and ProductDetails; each hands on to the served getter.
package com.galvivo.iapv4.market.google

import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/** getProducts */
internal fun Purchase.f(): List<String> = products

/** getAccountIdentifiers */
internal fun Purchase.a(): AccountIdentifiers? = accountIdentifiers

/** getPurchaseToken */
internal fun Purchase.i(): String = purchaseToken

/** getObfuscatedAccountId */
internal fun AccountIdentifiers.a(): String? = obfuscatedAccountId

/** getProductId */
internal fun ProductDetails.d(): String = productId

/** getProductType */
internal fun ProductDetails.e(): String = productType

/** getSubscriptionOfferDetails */
internal fun ProductDetails.f(): List<ProductDetails.SubscriptionOfferDetails>? = subscriptionOfferDetails

/** getOfferToken */
internal fun ProductDetails.SubscriptionOfferDetails.a(): String = offerToken
