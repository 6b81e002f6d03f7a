// Stand-in for the scrambled name of billing 7.1.1's ProductDetails: the served class itself.
package com.android.billingclient.api

typealias h_2 = ProductDetails
