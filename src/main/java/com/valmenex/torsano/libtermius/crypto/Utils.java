/*
 * Static wrappers over native crypto routines for random bytes, encryption keys, password hashes
 * and key pairs. Each native function takes a version, and every convenience overload fills in the
 * current one. getVersionFromCiphertext reads a version back out of ciphertext.
 */
package com.valmenex.torsano.libtermius.crypto;

public class Utils {
    /**
     * This is the version used by every overload that omits one, so changing it changes what all
     * those calls produce.
     */
    private static final int CURRENT_ENCRYPTION_VERSION = 4;

    public static native byte[] generateRandomBytes(int size, int version);
    public static byte[] generateRandomBytes(int size) {
        return generateRandomBytes(size, CURRENT_ENCRYPTION_VERSION);
    }

    public static native byte[] generateEncryptionKey(int version);
    public static byte[] generateEncryptionKey() {
        return generateEncryptionKey(CURRENT_ENCRYPTION_VERSION);
    }

    public static native PasswordHash createPasswordHash(byte[] password,
                                                         byte[] salt, int version);
    public static PasswordHash createPasswordHash(byte[] password, byte[] salt) {
        return createPasswordHash(password, salt, CURRENT_ENCRYPTION_VERSION);
    }
    /**
     * This overload passes a null salt on to the native hash. What happens without a salt is
     * decided by the native code.
     */
    public static PasswordHash createPasswordHash(byte[] password) {
        return createPasswordHash(password, null, CURRENT_ENCRYPTION_VERSION);
    }

    public static native KeyPair generateKeyPair(int version);
    public static KeyPair generateKeyPair() {
        return generateKeyPair(CURRENT_ENCRYPTION_VERSION);
    }

    public static native int getVersionFromCiphertext(byte[] ciphertext);
}
