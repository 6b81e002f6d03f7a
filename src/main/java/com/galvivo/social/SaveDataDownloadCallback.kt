/*
 * Hands a finished SaveDataDownload request to the callback, with its response converted to a
 * ResultAPI first.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialotherapi.SaveDataDownload

internal class SaveDataDownloadCallback(private val callback: (ResultAPI, SaveDataDownload) -> Unit) : (SaveDataDownload) -> Unit {

    override fun invoke(p: SaveDataDownload) {
        callback.invoke(HiveGraph.toResultAPI(p.response), p)
    }
}
