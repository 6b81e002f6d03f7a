/*
 * Hands a finished SaveDataDelete request to the callback with its response converted to a
 * ResultAPI.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialotherapi.SaveDataDelete

internal class SaveDataDeleteCallback(private val callback: (ResultAPI, SaveDataDelete) -> Unit) : (SaveDataDelete) -> Unit {

    override fun invoke(p: SaveDataDelete) {
        callback.invoke(HiveGraph.toResultAPI(p.response), p)
    }
}
