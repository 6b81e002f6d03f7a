/*
 * Passes a finished SaveDataUpload to the callback, along with the ResultAPI that HiveGraph builds
 * from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialotherapi.SaveDataUpload

internal class SaveDataUploadHandler(private val callback: (ResultAPI, SaveDataUpload) -> Unit) : (SaveDataUpload) -> Unit {

    override fun invoke(it: SaveDataUpload) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
