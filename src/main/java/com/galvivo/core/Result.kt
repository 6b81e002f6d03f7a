package com.galvivo.core

/**
 * Outcome of one network exchange: whether a reply came back, not what the server decided.
 */
class Result(val code: Code = Code.Success, val message: String = "") {
    enum class Code {
        Success,
        Failed,
        NotConnected,
        Timeout
    }

    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean
        get() = code == Code.Success

    fun isSuccess() = isSuccess

    override fun toString(): String = "Result(code=$code, message=$message)"
}
