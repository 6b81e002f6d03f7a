// Stand-in for the Airbridge SDK's public HTTP error (co.ab180.airbridge.throwable.HttpException),
// which no registry here serves.
package co.ab180.airbridge.throwable

class HttpException(val statusCode: Int, message: String?, cause: Throwable?) : Exception(message, cause)
