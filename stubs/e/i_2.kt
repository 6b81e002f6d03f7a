// Stand-in for the scrambled name of billing 7.1.1's ProductDetailsResponseListener, answering with the served BillingResult.
package e

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

interface i_2 {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>)
}
