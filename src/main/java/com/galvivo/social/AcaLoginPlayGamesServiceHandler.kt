/*
 * Converts an AcaLoginPlayGamesService object into a single callback call that also carries its
 * ResultAPI.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService

internal class AcaLoginPlayGamesServiceHandler(private val callback: (ResultAPI, AcaLoginPlayGamesService) -> Unit) :
    Function1<AcaLoginPlayGamesService, Unit> {
    override fun invoke(it: AcaLoginPlayGamesService) {
        // HiveGraph derives the ResultAPI from it.response alone.
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}
