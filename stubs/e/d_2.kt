// Stand-in for the scrambled name of billing 7.1.1's BillingClientStateListener, answering with the served BillingResult.
package e

import com.android.billingclient.api.BillingResult

interface d_2 {
    fun onBillingServiceDisconnected()

    fun onBillingSetupFinished(responseCode: BillingResult)
}
