package com.server.auditor.ssh.client.crypto.writers;

import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.KeyStorage.KeyType;
import com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener;
import com.server.auditor.ssh.client.crypto.interfaces.KeyWriter;

import java.util.EnumMap;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * This class implements {@link com.server.auditor.ssh.client.crypto.interfaces.KeyWriter} and represents
 * writer, which delegates key storing to other writer, depending on the key Type.
 */

public class CompositeKeyWriter implements KeyWriter {

    /**
     * Overwritten by the constructor, which rejects null.
     */
    public KeyType keyType = KeyType.ENCRIPTION;
    private KeyStoredListener listener;
    private KeyStorage keyVault;

    /**
     * Static and shared by all instances; each key type maps to the writer that sets it on
     * AppSettings.
     */
    private static final Map<KeyType, KeyWriter> handlers = new EnumMap<KeyType, KeyWriter>(KeyType.class);

    static {
        handlers.put(KeyType.LOCAL, new LocalKeyWriter());
        handlers.put(KeyType.ENCRIPTION, new EncryptionKeyWriter());
        handlers.put(KeyType.HMAC, new HmacKeyWriter());
    }

    /**
     * Writer constructor
     * @param keyType Type of writing key
     * @param keyStorage Class instance, which store keys
     * @param listener Class instance, that do some actions when key was stored
     */
    public CompositeKeyWriter(KeyType keyType, KeyStorage keyStorage, KeyStoredListener listener) {
        // listener may be null; type and storage may not.
        if (keyType == null || keyStorage == null) {
            throw new IllegalArgumentException("key type and key storage must be not null");
        }
        this.keyType = keyType;
        this.listener = listener;
        keyVault = keyStorage;
    }

    @Override
    public void storeKey(SecretKey key) {
        // Order matters: AppSettings is updated first, then the key vault, then the listener is
        // notified, so listeners see a fully stored key.
        handlers.get(keyType).storeKey(key);
        keyVault.saveKey(keyType, key);
        if(listener != null) {
            listener.onKeyStored();
        }
    }
}
