// Stand-in for the Adjust signature library (com.adjust.sdk.sig.Signer), which no registry here serves.
package com.adjust.sdk.sig

object Signer {
    @JvmStatic
    fun getVersion(): String = "stand-in"
}
