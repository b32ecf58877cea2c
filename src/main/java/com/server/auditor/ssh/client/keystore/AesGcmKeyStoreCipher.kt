/*
 * Encrypts byte values with an AES-256 key held in the Android key store and saves them as Base64
 * strings in AppPreferences under caller-chosen keys. initKeyStore must run first, because it
 * creates the key under a fixed alias if it is absent and loads the entry that both cipher
 * factories read. put encrypts with a fresh cipher, uses IvPacker to place the IV in front of the
 * ciphertext, and Base64-encodes the result. get reverses those steps and falls back to the
 * supplied default on any failure.
 */
package com.server.auditor.ssh.client.keystore

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.util.Base64
import com.server.auditor.ssh.client.app.AppPreferences
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class AesGcmKeyStoreCipher(keyValueRepository: AppPreferences) : SecureStorage() {
    /**
     * Only initKeyStore sets this. Calling put before that throws, while get catches the error and
     * returns the default.
     */
    private lateinit var secretKeyEntry: KeyStore.SecretKeyEntry
    private val repository: AppPreferences
    private val keyAlias: String = "torsano_secret_key_api23_v1"
    private val transformation: String = "AES/GCM/NoPadding"
    private val legacyCipher: IvPacker = IvPacker()

    init {
        this.repository = keyValueRepository
    }

    /**
     * The IV must be the one saved with the ciphertext. The 128-bit tag length matches what the
     * encrypting cipher appends, so a changed IV, key or ciphertext makes doFinal fail the tag
     * check.
     */
    private fun createDecryptCipher(iv: ByteArray): Cipher {
        val cipher = Cipher.getInstance(transformation)
        val spec = GCMParameterSpec(128, iv)
        // 2 = Cipher.DECRYPT_MODE
        cipher.init(2, secretKeyEntry.getSecretKey(), spec)
        return cipher
    }

    private fun createEncryptCipher(): Cipher {
        val cipher = Cipher.getInstance(transformation)
        // 1 = Cipher.ENCRYPT_MODE; the key store picks a random IV
        cipher.init(1, secretKeyEntry.getSecretKey())
        return cipher
    }

    private fun decodeBase64(input: String): ByteArray {
        return Base64.decode(input, 2)
    }

    private fun encodeBase64(value: ByteArray): String {
        return Base64.encodeToString(value, 2)
    }

    override fun get(key: String, defaultValue: ByteArray): ByteArray {
        val stored = getRepository().getString(key, "")
        // A missing or empty entry, malformed Base64 or packed layout, a failed tag check, or an
        // uninitialized key all end in defaultValue, so callers cannot tell absence from
        // corruption.
        if (!stored.isNullOrEmpty()) {
            try {
                val parts = this.legacyCipher.unpack(this.decodeBase64(stored))
                return this.createDecryptCipher(parts.first).doFinal(parts.second)
            } catch (ignored: Throwable) {
            }
        }
        return defaultValue
    }

    override fun getRepository(): AppPreferences {
        return repository
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableEntryException::class,
        CertificateException::class
    )
    fun initKeyStore() {
        if (android.os.Build.VERSION.SDK_INT < 23) {
            throw IllegalStateException("AES cipher in AndroidKeyStore supports only on Android M and above.")
        }

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // The key is generated only when the alias is missing, and later calls reuse it, so values
        // stored earlier stay readable.
        if (!keyStore.isKeyEntry(keyAlias)) {
            val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            // 3 = PURPOSE_ENCRYPT | PURPOSE_DECRYPT
            val spec = KeyGenParameterSpec.Builder(keyAlias, 3)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .setKeySize(256)
                    .build()

            generator.init(spec)
            generator.generateKey()
        }

        secretKeyEntry = keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
    }

    override fun put(key: String, value: ByteArray) {
        val cipher = this.createEncryptCipher()
        // The IV is read from the cipher after encryption so that the one chosen at init is stored
        // with the data; without it, get could not rebuild the decrypt cipher.
        val encoded = this.encodeBase64(this.legacyCipher.pack(cipher.doFinal(value), cipher.getIV()))
        getRepository().edit().putString(key, encoded).apply()
    }

    override fun remove(key: String) {
        getRepository().edit().remove(key).apply()
    }

    // Stores the IV next to the encrypted data as [iv length][iv][encrypted data].
    class IvPacker {
        private val headerLength: Int = 1

        fun pack(input: ByteArray, iv: ByteArray): ByteArray {
            return byteArrayOf() + iv.size.toByte() + iv + input
        }

        fun unpack(input: ByteArray): Pair<ByteArray, ByteArray> {
            // The first byte gives the IV length. For example, with a 12-byte IV and 20 bytes of
            // ciphertext, the packed array is 33 bytes, the IV occupies indices 1 to 12 and the
            // data indices 13 to 32.
            val ivLength = input[0]
            val iv = input.copyOfRange(headerLength, headerLength + ivLength)
            val data = input.copyOfRange(headerLength + ivLength, input.size)
            return Pair(iv, data)
        }
    }
}
