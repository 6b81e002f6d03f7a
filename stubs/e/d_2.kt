// Stand-in for the scrambled name of billing 7.1.1's BillingClientStateListener, answering with e_2.
package e

import com.android.billingclient.api.e_2

interface d_2 {
    fun onBillingServiceDisconnected()

    fun onBillingSetupFinished(responseCode: e_2)
}
