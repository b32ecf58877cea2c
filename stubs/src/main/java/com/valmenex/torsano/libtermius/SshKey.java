// Stand-in for the native SSH library's key pair value (libtermius SshKey): the texts Keygen makes.
package com.valmenex.torsano.libtermius;

public class SshKey {
    private final String privateKey;
    private final String publicKey;

    public SshKey(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /** The private key in OpenSSH's text form, encrypted when a passphrase was given. */
    public String getPrivateKey() {
        return privateKey;
    }

    /** The public key as one authorized_keys line ("ssh-ed25519 AAAA..."). */
    public String getPublicKey() {
        return publicKey;
    }
}
