/*
 * Moves secrets from a plain preferences store into a secure storage chosen for the running
 * Android SDK level, then deletes each moved entry from the preferences. The local, remote and
 * HMAC secret keys are converted from hex text into raw bytes. The AWS entries are decrypted with
 * the hex-decoded local key. Every other value is stored as the bytes of its string. All removals
 * go through one editor that is applied only at the end, so no preference entry is deleted before
 * every copy has been made.
 */
package com.server.auditor.ssh.client.security.keys

import android.os.Build
import android.util.Base64
import com.server.auditor.ssh.client.app.AppPreferences
import com.server.auditor.ssh.client.crypto.AbstractCipher
import com.server.auditor.ssh.client.keystore.StorageFactory
import javax.crypto.spec.SecretKeySpec

class LegacyKeyMigrator : PreferencesMigration {
    override fun migrate(
        encryptionKeyValueRepository: AppPreferences,
        mainKeyValueRepository: AppPreferences
    ) {
        // Which storage kind is returned depends on StorageFactory, given the encryption
        // preferences and the SDK version.
        val storage = StorageFactory().selectStorage(
            encryptionKeyValueRepository,
            Build.VERSION.SDK_INT
        )

        val editor = mainKeyValueRepository.edit()

        // The empty default makes a missing entry skip its block. This value is also reused below
        // to decrypt the AWS entries.
        val keyLocalSecretKey = mainKeyValueRepository.getString("local_secret_key", "")
        keyLocalSecretKey?.let {
            if (it.isNotEmpty()) {
                // The hex text becomes raw bytes, so "0aff" is stored as the two bytes 0x0A and
                // 0xFF.
                storage.put("local_secret_key", decode(it))
                editor.remove("local_secret_key")
            }
        }

        val keyRemoteSecretKey = mainKeyValueRepository.getString("remote_secret_key", "")
        keyRemoteSecretKey?.let {
            if (it.isNotEmpty()) {
                storage.put("remote_secret_key", decode(it))
                editor.remove("remote_secret_key")
            }
        }

        val keyRemoteHMACSecretKey = mainKeyValueRepository.getString("remote_hmac_secret_key", "")
        keyRemoteHMACSecretKey?.let {
            if (it.isNotEmpty()) {
                storage.put("remote_hmac_secret_key", decode(it))
                editor.remove("remote_hmac_secret_key")
            }
        }

        val keySaKey = mainKeyValueRepository.getString("SA_KEY", "")
        keySaKey?.let {
            if (it.isNotEmpty()) {
                // The four API fields go under the same names that ApiKeyStorage reads. Once all
                // four are present, the migrated key loads through ApiKeyStorage.load.
                storage.put("api_authorization", it.toByteArray())
                editor.remove("SA_KEY")
            }
        }

        val keySaUsername = mainKeyValueRepository.getString("SA_USERNAME", "")
        keySaUsername?.let {
            if (it.isNotEmpty()) {
                storage.put("api_username", it.toByteArray())
                editor.remove("SA_USERNAME")
            }
        }

        val keySaSalt = mainKeyValueRepository.getString("SA_SALT", "")
        keySaSalt?.let {
            if (it.isNotEmpty()) {
                storage.put("api_salt", it.toByteArray())
                editor.remove("SA_SALT")
            }
        }

        val keySaHmacSalt = mainKeyValueRepository.getString("SA_HMAC_SALT", "")
        keySaHmacSalt?.let {
            if (it.isNotEmpty()) {
                storage.put("api_hmac_salt", it.toByteArray())
                editor.remove("SA_HMAC_SALT")
            }
        }

        val keyPinCode = mainKeyValueRepository.getString("pin_screen_intent_code", "")
        keyPinCode?.let {
            if (it.isNotEmpty()) {
                storage.put("pin_screen_intent_code", it.toByteArray())
                editor.remove("pin_screen_intent_code")
            }
        }

        val keyPinLockCode = mainKeyValueRepository.getString("pin_screen_lock_code", "")
        keyPinLockCode?.let {
            if (it.isNotEmpty()) {
                storage.put("pin_screen_lock_code", it.toByteArray())
                editor.remove("pin_screen_lock_code")
            }
        }

        // decrypt data by local key
        if (keyLocalSecretKey?.isNotEmpty() == true) {
            // The AWS entries can only be read with the old local key. Without it they stay in the
            // preferences untouched. The key is taken from the preference string read earlier, not
            // from the storage.
            val decryptor = LegacyDecryptor(decode(keyLocalSecretKey))

            // decrypt aws keys
            val keyLocalS3AccessKey = mainKeyValueRepository.getString("key_access_s3", "")
            keyLocalS3AccessKey?.let {
                if (it.isNotEmpty()) {
                    // If decryption fails, the result is an empty string. It is stored as an empty
                    // array, and the old entry is still removed.
                    val decryptedEntity = decryptor.decrypt(it).toByteArray()
                    storage.put("aws_access_key", decryptedEntity)
                    editor.remove("key_access_s3")
                }
            }
            val keyLocalS3SecretKey = mainKeyValueRepository.getString("key_secret_s3", "")
            keyLocalS3SecretKey?.let {
                if (it.isNotEmpty()) {
                    val decryptedEntity = decryptor.decrypt(it).toByteArray()
                    storage.put("aws_secret_key", decryptedEntity)
                    editor.remove("key_secret_s3")
                }
            }
            val keyLocalS3BucketName = mainKeyValueRepository.getString("key_aws_bucket_name", "")
            keyLocalS3BucketName?.let {
                if (it.isNotEmpty()) {
                    val decryptedEntity = decryptor.decrypt(it).toByteArray()
                    storage.put("aws_s3_bucket_name", decryptedEntity)
                    editor.remove("key_aws_bucket_name")
                }
            }
        }
        // The push token is copied as plain string bytes whether or not a local key exists.
        val keyFcmPushNotificationToken =
            mainKeyValueRepository.getString("fcm_push_token", "")
        keyFcmPushNotificationToken?.let {
            if (it.isNotEmpty()) {
                storage.put("fcm_push_token", it.toByteArray())
                editor.remove("fcm_push_token")
            }
        }

        // All queued removals are written in one step here. If an earlier step throws, no
        // preference entry is removed.
        editor.apply()
    }

    /**
     * A decrypt-only cipher. Encrypt always throws. Decrypt turns Base64 text into bytes and
     * passes them to the inherited decrypt, using the same AES key for both key arguments. Any
     * exception gives an empty string instead of propagating.
     */
    private class LegacyDecryptor constructor(private val key: ByteArray) : AbstractCipher() {
        override fun encrypt(text: String): String {
            throw IllegalStateException("Local encryption is not available.")
        }

        override fun decrypt(text: String): String {
            return try {
                decrypt(
                    Base64.decode(
                        text, Base64.DEFAULT
                    ),
                    SecretKeySpec(key, "AES"),
                    SecretKeySpec(key, "AES")
                )
            } catch (e: Exception) {
                ""
            }
        }
    }

    companion object {
        // Converts a hex string into its bytes, two characters per byte
        fun decode(hex: String): ByteArray {
            val len = hex.length
            // Two characters make one byte, so a 32-character hex key yields 16 bytes.
            val data = ByteArray(len / 2)
            var i = 0
            while (i < len) {
                // The first character of each pair gives the upper four bits and the second gives
                // the lower four. For example, "7f" gives 7 shl 4 = 112, plus 15, which is 127.
                data[i / 2] = ((Character.digit(hex[i], 16) shl 4) + Character.digit(
                    hex[i + 1], 16
                )).toByte()
                // The loop steps by two so that i always points at the first character of a pair.
                i += 2
            }
            return data
        }
    }
}
