// Helper beside the served JNCryptor (org.cryptonode.jncryptor 1.2.0): its PasswordKey, a derived
// key with the salt it came from, has only a package-private constructor; the app builds them here.
package org.cryptonode.jncryptor;

import javax.crypto.SecretKey;

public final class PasswordKeys {
    private PasswordKeys() {
    }

    public static PasswordKey create(SecretKey key, byte[] salt) {
        return new PasswordKey(key, salt);
    }
}
