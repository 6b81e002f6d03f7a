/*
 * Carries a ResultAPI inside an exception so a failure can be thrown and read back as iapResult,
 * with the result's message as the exception message.
 */
package com.galvivo.iapv4

import com.galvivo.ResultAPI

class IapException : Exception {
    var iapResult: ResultAPI
        internal set

    @JvmOverloads
    constructor(result: ResultAPI, e: Exception? = null) : super(result.message, e) {
        iapResult = result
    }

    constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String) : this(ResultAPI(resultCode, code, resultMsg))

    /**
     * Uses the cause's toString() as the result message.
     */
    constructor(resultCode: Int, code: ResultAPI.Code, e: Exception) : this(ResultAPI(resultCode, code, e.toString()), e)

    constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String, e: Exception) : this(ResultAPI(resultCode, code, resultMsg), e)

}
