// Stand-in for the scrambled name of billing 7.1.1's AcknowledgePurchaseResponseListener, answering with the served BillingResult.
package e

import com.android.billingclient.api.BillingResult

interface b_2 {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
