// Stand-in for the scrambled name of billing 7.1.1's PurchasesResponseListener, answering with e_2.
package e

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.e_2

interface k_2 {
    fun onQueryPurchasesResponse(billingResult: e_2, purchasesList: MutableList<Purchase>)
}
