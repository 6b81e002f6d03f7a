// Stand-in for the scrambled name of billing 7.1.1's ConsumeResponseListener, answering with the served BillingResult.
package e

import com.android.billingclient.api.BillingResult

interface f_2 {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}
