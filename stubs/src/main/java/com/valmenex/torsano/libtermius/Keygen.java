// Stand-in for the native SSH library's key generator (libtermius Keygen): makes, checks and
// converts SSH keys with Apache MINA sshd.
package com.valmenex.torsano.libtermius;

import org.apache.sshd.common.config.keys.KeyUtils;

import java.security.KeyPair;

public final class Keygen {
    public static final int KEY_TYPE_RSA = 1;
    public static final int KEY_TYPE_DSA = 2;
    public static final int KEY_TYPE_ECDSA = 3;
    public static final int KEY_TYPE_ED25519 = 4;

    private Keygen() {
    }

    /** What generateSshKey reads; the app's KeygenOptions implements it. */
    public interface IKeygenOptions {
        /** One of the KEY_TYPE constants. */
        int getKeyType();
        /** RSA and DSA key size; 0 for the default. */
        int getBits();
        /** ECDSA curve, "nistp256", "nistp384" or "nistp521"; empty for nistp256. */
        String getCurve();
        /** The private key's encoding: 2 is OpenSSH's format, the only one written here. */
        int getEncoding();
        /** Encrypts the private key when not empty. */
        String getPassword();
        boolean getIncludePublicKey();
    }

    /** On failure both texts are empty, as the app checks. */
    public static SshKey generateSshKey(IKeygenOptions options) {
        try {
            return generate(options);
        } catch (Exception e) {
            return new SshKey("", "");
        }
    }

    private static SshKey generate(IKeygenOptions options) throws Exception {
        String type;
        int bits = options.getBits();
        switch (options.getKeyType()) {
            case KEY_TYPE_RSA:
                type = KeyPairTypes.RSA;
                bits = bits > 0 ? bits : 2048;
                break;
            case KEY_TYPE_DSA:
                type = KeyPairTypes.DSA;
                bits = bits > 0 ? bits : 1024;
                break;
            case KEY_TYPE_ECDSA:
                String curve = options.getCurve() == null || options.getCurve().isEmpty()
                        ? "nistp256" : options.getCurve();
                type = "ecdsa-sha2-" + curve;
                bits = Integer.parseInt(curve.substring("nistp".length()));
                break;
            case KEY_TYPE_ED25519:
                type = KeyPairTypes.ED25519;
                bits = 256;
                break;
            default:
                throw new IllegalArgumentException("Unknown key type " + options.getKeyType());
        }
        KeyPair pair = KeyUtils.generateKeyPair(type, bits);
        return new SshKey(Keys.privateText(pair, options.getPassword()),
                options.getIncludePublicKey() ? Keys.publicText(pair.getPublic()) : null);
    }

    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return Keys.isPutty(privateKey);
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        return Keys.isEncrypted(privateKey);
    }

    /** Whether the key opens with this passphrase; a key without encryption always opens. */
    public static boolean checkPrivateKeyEncryptedWithPassword(String privateKey, String passphrase) {
        try {
            Keys.load(privateKey, passphrase);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Converts a PuTTY key to OpenSSH's format; with keepPassphrase the result stays encrypted
     * with the same passphrase, else it is written in the clear. On failure both texts are empty.
     */
    public static SshKey generateSshKeyFromPuttyKey(String puttyKey, String passphrase,
                                                    boolean keepPassphrase) {
        try {
            KeyPair pair = Keys.load(puttyKey, passphrase);
            return new SshKey(Keys.privateText(pair, keepPassphrase ? passphrase : null),
                    Keys.publicText(pair.getPublic()));
        } catch (Exception e) {
            return new SshKey("", "");
        }
    }

    private static final class KeyPairTypes {
        static final String RSA = "ssh-rsa";
        static final String DSA = "ssh-dss";
        static final String ED25519 = "ssh-ed25519";
    }
}
