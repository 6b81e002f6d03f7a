// Stand-in for the scrambled name of billing 7.1.1's AcknowledgePurchaseResponseListener, answering with e_2.
package e

import com.android.billingclient.api.e_2

interface b_2 {
    fun onAcknowledgePurchaseResponse(billingResult: e_2)
}
