/*
 * Stores the raw encoded bytes of up to three secret keys in a SecureStorage, each under a fixed
 * name chosen by KeyType. saveKey writes an entry, and loadKey reads one, giving an empty array
 * when it is absent. removeKey deletes an entry through the storage's preference repository.
 * hasKeys is true only when both the encryption entry and the HMAC entry are non-empty.
 */
package com.server.auditor.ssh.client.crypto;

import java.util.EnumMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class KeyStorage {
    public enum KeyType {
        LOCAL, ENCRIPTION, HMAC
    }

    /**
     * Every KeyType has an entry, so the null-name checks below only trigger for a null type.
     */
    private static final Map<KeyType, String> keyNames;

    static {
        keyNames = new EnumMap<>(KeyType.class);
        keyNames.put(KeyType.LOCAL, "local_secret_key");
        keyNames.put(KeyType.ENCRIPTION, "remote_secret_key");
        keyNames.put(KeyType.HMAC, "remote_hmac_secret_key");
    }

    private com.server.auditor.ssh.client.keystore.SecureStorage storage;

    public KeyStorage(com.server.auditor.ssh.client.keystore.SecureStorage storage) {
        this.storage = storage;
    }

    public void saveKey(KeyType toSave, SecretKey key) {
        String keyName = keyNames.get(toSave);
        // A null key is ignored, and any existing entry is left in place.
        if (keyName == null || key == null) {
            return;
        }

        com.server.auditor.ssh.client.keystore.SecureStorage kStor = this.storage;
        byte[] clearBytes = key.getEncoded();
        kStor.put(keyName, clearBytes);
    }

    public void removeKey(KeyType type) {
        String name = keyNames.get(type);
        if (name == null) {
            return;
        }

        storage.getRepository().edit()
                .remove(name)
                .apply();
    }

    public byte[] loadKey(KeyType type) {
        String keyName = keyNames.get(type);
        if (keyName == null) {
            return new byte[0];
        }
        // The empty default stands for no key, and hasKeys relies on that zero length.
        return this.storage.get(keyName, "".getBytes());
    }

    public boolean hasKeys() {
        return loadKey(KeyType.ENCRIPTION).length > 0 && loadKey(KeyType.HMAC).length > 0;
    }

}
