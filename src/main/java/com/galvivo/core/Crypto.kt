package com.galvivo.core

import android.util.Base64
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Crypto {
    private const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val AES_IV_LENGTH = 16

    enum class CryptoType { RSA }

    /**
     * Block mode of the cipher. For RSA a single block is encrypted, which JCE names "ECB".
     */
    enum class BlockType(val value: String) { None("ECB") }

    enum class PaddingType(val value: String) { PKCS1Padding("PKCS1Padding") }

    enum class HashType(val value: String) { MD5("MD5") }

    fun createHash(type: HashType, data: ByteArray): ByteArray =
        MessageDigest.getInstance(type.value).digest(data)

    /**
     * Encrypts data with key. For RSA, key is the public key as Base64 X.509 (SubjectPublicKeyInfo)
     * text, with or without PEM armour. Any failure gives null.
     */
    fun encrypt(type: CryptoType, key: ByteArray, data: ByteArray, block: BlockType, padding: PaddingType): ByteArray? =
        try {
            when (type) {
                CryptoType.RSA -> {
                    val keyText = String(key)
                        .replace(Regex("-----(BEGIN|END) [A-Z ]+-----"), "")
                        .replace(Regex("\\s"), "")
                    val publicKey = KeyFactory.getInstance("RSA")
                        .generatePublic(X509EncodedKeySpec(Base64.decode(keyText, Base64.DEFAULT)))
                    Cipher.getInstance("RSA/${block.value}/${padding.value}").run {
                        init(Cipher.ENCRYPT_MODE, publicKey)
                        doFinal(data)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.coreLog("[Crypto] encrypt failed: $e", Logger.LogType.Warning)
            null
        }

    /**
     * AES-CBC with the hash of key (by hashType) as the cipher key. The result is Base64 of a
     * random IV followed by the cipher text. Throws on failure.
     */
    fun encryptAES(hashType: HashType, key: ByteArray, plainText: String): String {
        val iv = ByteArray(AES_IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(AES_TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(createHash(hashType, key), "AES"), IvParameterSpec(iv))
        }
        return Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Reverses [encryptAES]. Null for null input or on any failure (such as a wrong key).
     */
    fun decryptAES(hashType: HashType, key: ByteArray, cipherText: String?): String? {
        if (cipherText == null) return null
        return try {
            val bytes = Base64.decode(cipherText, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(AES_TRANSFORMATION).apply {
                init(
                    Cipher.DECRYPT_MODE,
                    SecretKeySpec(createHash(hashType, key), "AES"),
                    IvParameterSpec(bytes, 0, AES_IV_LENGTH)
                )
            }
            String(cipher.doFinal(bytes, AES_IV_LENGTH, bytes.size - AES_IV_LENGTH))
        } catch (e: Exception) {
            Logger.coreLog("[Crypto] decryptAES failed: $e", Logger.LogType.Warning)
            null
        }
    }
}
