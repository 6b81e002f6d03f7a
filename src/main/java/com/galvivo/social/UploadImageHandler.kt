/*
 * Passes a finished UploadImage to the callback, along with the ResultAPI that HiveGraph builds
 * from its response.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialotherapi.UploadImage

internal class UploadImageHandler(private val callback: (ResultAPI, UploadImage) -> Unit) : (UploadImage) -> Unit {

    override fun invoke(it: UploadImage) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
