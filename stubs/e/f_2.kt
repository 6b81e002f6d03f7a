// Stand-in for the scrambled name of billing 7.1.1's ConsumeResponseListener, answering with e_2.
package e

import com.android.billingclient.api.e_2

interface f_2 {
    fun onConsumeResponse(billingResult: e_2, purchaseToken: String)
}
