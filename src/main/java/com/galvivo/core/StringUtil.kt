package com.galvivo.core

import android.util.Base64

/**
 * Encoding helpers. The conversions give null instead of throwing on bad input.
 */
object StringUtil {

    fun isEmptyString(value: String?): Boolean = value.isNullOrEmpty()

    fun toBase64Encode(data: ByteArray, flags: Int = Base64.DEFAULT): ByteArray? =
        runCatching { Base64.encode(data, flags) }.getOrNull()

    fun toBase64Decode(data: ByteArray, flags: Int = Base64.DEFAULT): ByteArray? =
        runCatching { Base64.decode(data, flags) }.getOrNull()

    @JvmName("toBase64DecodeExtension")
    fun ByteArray.toBase64Decode(flags: Int = Base64.DEFAULT): ByteArray? = toBase64Decode(this, flags)

    /**
     * Lower-case hex, two characters a byte.
     */
    fun toHexString(data: ByteArray): String =
        data.joinToString("") { String.format("%02x", it.toInt() and 0xff) }

    /**
     * Reverses [toHexString]; either case is read. Null for an odd length or a non-hex character.
     */
    fun toHexByteArray(hex: String): ByteArray? {
        if (hex.length % 2 != 0) return null
        return runCatching {
            ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        }.getOrNull()
    }
}
