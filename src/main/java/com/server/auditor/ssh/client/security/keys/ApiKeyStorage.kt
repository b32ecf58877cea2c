/*
 * Stores the four parts of an API key in a SecureStorage as byte arrays under fixed names, and
 * rebuilds the key from them. Passing null to save removes all four entries. Load returns null
 * unless every entry reads back as non-empty text, so a partial set counts as no key.
 */
package com.server.auditor.ssh.client.security.keys

import com.server.auditor.ssh.client.keystore.SecureStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

object ApiKeyStorage {
    fun save(keyValueStorage: SecureStorage, key: ApiKey?) {
        key?.let {
            keyValueStorage.put("api_authorization", it.key.toByteArray())
            keyValueStorage.put("api_username", it.username.toByteArray())
            keyValueStorage.put("api_salt", it.base64Salt.toByteArray())
            keyValueStorage.put("api_hmac_salt", it.base64HMacSalt.toByteArray())
        } ?: run {
            keyValueStorage.remove("api_authorization")
            keyValueStorage.remove("api_username")
            keyValueStorage.remove("api_salt")
            keyValueStorage.remove("api_hmac_salt")
        }
    }

    fun load(keyValueStorage: SecureStorage): ApiKey? {
        // A missing entry falls back to an empty array, which becomes an empty string. This is how
        // the check below detects it.
        val api_authorization = String(keyValueStorage.get("api_authorization", ByteArray(0)), Charsets.UTF_8)
        val api_username = String(keyValueStorage.get("api_username", ByteArray(0)), Charsets.UTF_8)
        val api_salt = String(keyValueStorage.get("api_salt", ByteArray(0)), Charsets.UTF_8)
        val api_hmac_salt = String(keyValueStorage.get("api_hmac_salt", ByteArray(0)), Charsets.UTF_8)

        return if (api_authorization.isEmpty() || api_username.isEmpty() || api_salt.isEmpty() || api_hmac_salt.isEmpty()) {
            null
        } else {
            // The constructor takes the username before the authorization value, which is a
            // different order from the one save writes them in.
            ApiKey(api_username, api_authorization, api_salt, api_hmac_salt)
        }
    }
}
