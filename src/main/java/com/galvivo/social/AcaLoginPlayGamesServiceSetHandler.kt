/*
 * Converts an AcaLoginPlayGamesServiceSet object into a single callback call that also carries its
 * ResultAPI.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet

internal class AcaLoginPlayGamesServiceSetHandler(private val callback: (ResultAPI, AcaLoginPlayGamesServiceSet) -> Unit) :
    Function1<AcaLoginPlayGamesServiceSet, Unit> {
    override fun invoke(it: AcaLoginPlayGamesServiceSet) {
        // The object itself is passed too, so callers can read its full response.
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
