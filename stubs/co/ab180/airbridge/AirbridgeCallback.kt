// Stand-in for the Airbridge SDK's result callback (co.ab180.airbridge.AirbridgeCallback), which no registry here serves.
package co.ab180.airbridge

interface AirbridgeCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(throwable: Throwable)

    fun onComplete() {}
}
