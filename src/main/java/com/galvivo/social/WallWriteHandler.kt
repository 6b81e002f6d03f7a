package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.WallWrite

/**
 * Passes the [WallWrite] response on to the callback.
 */
internal class WallWriteHandler(
    private val callback: (ResultAPI, WallWrite) -> Unit
) : (WallWrite) -> Unit {

    override fun invoke(it: WallWrite) {
        // Also passes on the whole WallWrite, not only the converted result.
        callback.invoke(HiveGraph.toResultAPI(it.response),it)
    }
}
