/*
 * Encrypts byte values with an RSA key pair kept in the Android key store and saves them as Base64
 * strings in AppPreferences. initKeyPair must run first: it creates a 3072-bit pair under a fixed
 * alias if none exists and loads the entry whose public key encrypts in put and whose private key
 * decrypts in get. Each stored value is the raw RSA ciphertext, so no IV or other header is kept.
 */
package com.server.auditor.ssh.client.keystore

import android.security.KeyPairGeneratorSpec
import android.util.Base64
import com.server.auditor.ssh.client.app.AppPreferences
import com.server.auditor.ssh.client.app.TorsanoApplication
import java.io.IOException
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class RsaKeyStoreCipher(keyValueRepository: AppPreferences) : SecureStorage() {
    /**
     * Only initKeyPair sets this. Calling put before that throws, while get catches the error and
     * returns the default.
     */
    private lateinit var keyEntry: KeyStore.PrivateKeyEntry
    private val repository: AppPreferences
    private val keyAlias: String = "torsano_secret_key_pair_api21_v1"
    private val transformation: String = "RSA/ECB/PKCS1Padding"

    init {
        this.repository = keyValueRepository
    }

    private fun decodeBase64(input: String): ByteArray {
        return Base64.decode(input, 2)
    }

    private fun createDecryptCipher(): Cipher {
        val cipher = Cipher.getInstance(transformation)
        // 2 = Cipher.DECRYPT_MODE
        cipher.init(2, keyEntry.getPrivateKey())
        return cipher
    }

    private fun createEncryptCipher(): Cipher {
        val cipher = Cipher.getInstance(transformation)
        // 1 = Cipher.ENCRYPT_MODE
        cipher.init(1, keyEntry.getCertificate().getPublicKey())
        return cipher
    }

    private fun encodeBase64(value: ByteArray): String {
        return Base64.encodeToString(value, 2)
    }

    override fun get(key: String, defaultValue: ByteArray): ByteArray {
        val stored = getRepository().getString(key, "")
        // Any failure to read, decode or decrypt, including an uninitialized key entry, yields
        // defaultValue.
        if (!stored.isNullOrEmpty()) {
            try {
                return createDecryptCipher().doFinal(decodeBase64(stored))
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
    fun initKeyPair() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // An existing pair under the alias is reused, so values encrypted earlier remain
        // decryptable.
        if (!keyStore.isKeyEntry(keyAlias)) {
            val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            val startDate = GregorianCalendar()
            val endDate = GregorianCalendar()
            // Certificate is valid for 20 years (1 = Calendar.YEAR).
            endDate.add(1, 20)
            // The self-signed certificate is valid from now until 20 years later, and its subject
            // name is built from the alias.
            generator.initialize(KeyPairGeneratorSpec.Builder(TorsanoApplication.getAppContext()).setAlias(keyAlias).setSubject(X500Principal("CN=" + keyAlias)).setKeySize(3072).setStartDate(startDate.getTime()).setEndDate(endDate.getTime()).setSerialNumber(BigInteger.valueOf(1337L)).build())
            generator.genKeyPair()
        }
        keyEntry = keyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
    }

    override fun put(key: String, value: ByteArray) {
        // With PKCS#1 padding and a 3072-bit key, one doFinal accepts at most 384 - 11 = 373
        // bytes, so larger values make encryption throw.
        val cipher = this.createEncryptCipher()
        getRepository().edit().putString(key, this.encodeBase64(cipher.doFinal(value))).apply()
    }

    override fun remove(key: String) {
        getRepository().edit().remove(key).apply()
    }
}
