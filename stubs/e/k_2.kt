// Stand-in for the scrambled name of billing 7.1.1's PurchasesResponseListener, answering with the served BillingResult.
package e

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

interface k_2 {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>)
}
