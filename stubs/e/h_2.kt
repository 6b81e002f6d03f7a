// Stand-in for the scrambled name of billing 7.1.1's InAppMessageResult: a thin wrapper over the served class.
package e

import com.android.billingclient.api.InAppMessageResult

class h_2(private val result: InAppMessageResult) {
    /** responseCode */
    fun a(): Int = result.responseCode

    override fun toString(): String = "InAppMessageResult(${result.responseCode})"
}
