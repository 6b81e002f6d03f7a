// Stand-in for the Airbridge SDK's error for a failed server answer
// (co.ab180.airbridge.internal.exception.ResponseException), which no registry here serves.
package co.ab180.airbridge.internal.exception

class ResponseException(val statusCode: Int, message: String?) : Exception(message)
