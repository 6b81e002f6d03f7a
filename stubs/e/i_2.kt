// Stand-in for the scrambled name of billing 7.1.1's ProductDetailsResponseListener, answering with e_2.
package e

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.e_2

interface i_2 {
    fun onProductDetailsResponse(billingResult: e_2, productDetailsList: MutableList<ProductDetails>)
}
