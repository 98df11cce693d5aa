/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived from a password. The
 * public encrypt and decrypt methods derive the key through generateKey. They then call private
 * byte-level overloads that share IV_BYTES and AES_MODE, so decrypt reverses only output that
 * encrypt produced with the same password. Ciphertext is carried as Base64 text without line
 * breaks.
 */
package com.velvilio.emulscanner.utils

import android.util.Base64

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCryptUtil {

    private const val HASH_ALGORITHM = "SHA-256"
    private const val CHARSET = "UTF-8"
    private val IV_BYTES: ByteArray
    private const val CIPHER = "AES"
    private const val AES_MODE = "AES/CBC/PKCS7Padding"

    init {
        IV_BYTES = ByteArray(16)
        for (i in 0..15) {
            IV_BYTES[i] = 0x00
        }
    }

    @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
    private fun generateKey(password: String): SecretKeySpec {
        val digester = MessageDigest.getInstance(HASH_ALGORITHM)
        digester.update(password.toByteArray(charset(CHARSET)))
        val digestBytes = digester.digest()
        return SecretKeySpec(digestBytes, CIPHER)
    }

    @Throws(GeneralSecurityException::class)
    fun encrypt(password: String, message: String): String {

        try {
            val key = generateKey(password)
            val cipherBytes = encrypt(key, IV_BYTES, message.toByteArray(charset(CHARSET)))
            return Base64.encodeToString(cipherBytes, Base64.NO_WRAP)
        } catch (uee: UnsupportedEncodingException) {
            // A charset failure is rethrown as GeneralSecurityException, so callers handle a
            // single checked exception type.
            throw GeneralSecurityException(uee)
        }

    }

    @Throws(GeneralSecurityException::class)
    private fun encrypt(key: SecretKeySpec, iv: ByteArray, message: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AES_MODE)
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec)
        return cipher.doFinal(message)
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(password: String, base64EncodedCipherText: String): String {
        try {
            val key = generateKey(password)
            // The NO_WRAP decoding must match the NO_WRAP encoding used in encrypt.
            val decodedCipherText = Base64.decode(base64EncodedCipherText, Base64.NO_WRAP)
            val decryptedBytes = decrypt(key, IV_BYTES, decodedCipherText)
            // The plaintext bytes are read back as UTF-8, mirroring how encrypt turned the message
            // into bytes.
            return String(decryptedBytes, Charset.forName(CHARSET))
        } catch (uee: UnsupportedEncodingException) {
            throw GeneralSecurityException(uee)
        }

    }

    @Throws(GeneralSecurityException::class)
    private fun decrypt(key: SecretKeySpec, iv: ByteArray, decodedCipherText: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(AES_MODE)
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        return cipher.doFinal(decodedCipherText)
    }
}
