// Part of the stand-in for the native SSH library (libtermius): reads and writes key texts with
// Apache MINA sshd (OpenSSH, PEM and PuTTY formats).
package com.valmenex.torsano.libtermius;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.putty.PuttyKeyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Iterator;

final class Keys {
    private static final NamedResource NAME = NamedResource.ofName("key");

    private Keys() {
    }

    static boolean isPutty(String text) {
        return text != null && text.startsWith("PuTTY-User-Key-File-");
    }

    /** The key pair of a private key text; throws when it can't be read with this passphrase. */
    static KeyPair load(String text, String passphrase) throws IOException, GeneralSecurityException {
        return load(text, (session, resource, retry) -> passphrase);
    }

    static KeyPair load(String text, FilePasswordProvider passwords) throws IOException, GeneralSecurityException {
        Iterable<KeyPair> pairs;
        if (isPutty(text)) {
            pairs = PuttyKeyUtils.DEFAULT_INSTANCE.loadKeyPairs(null, NAME, passwords,
                    Arrays.asList(text.trim().split("\r?\n")));
        } else {
            pairs = SecurityUtils.loadKeyPairIdentities(null, NAME,
                    new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8)), passwords);
        }
        Iterator<KeyPair> it = pairs == null ? null : pairs.iterator();
        if (it == null || !it.hasNext()) {
            throw new GeneralSecurityException("No key in the text");
        }
        return it.next();
    }

    /** Whether reading the key asks for a passphrase. */
    static boolean isEncrypted(String text) {
        boolean[] asked = {false};
        try {
            load(text, (session, resource, retry) -> {
                asked[0] = true;
                return null;
            });
        } catch (Exception ignored) {
            // a key that asked and got no passphrase fails to read
        }
        return asked[0];
    }

    /** OpenSSH's private key text, encrypted with AES-256-CTR and bcrypt when a passphrase is given. */
    static String privateText(KeyPair pair, String passphrase) throws IOException, GeneralSecurityException {
        OpenSSHKeyEncryptionContext encryption = null;
        if (passphrase != null && !passphrase.isEmpty()) {
            encryption = new OpenSSHKeyEncryptionContext();
            encryption.setPassword(passphrase);
            encryption.setCipherName("AES");
            encryption.setCipherMode("CTR");
            encryption.setCipherType("256");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "", encryption, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The authorized_keys line of a public key, without comment. */
    static String publicText(PublicKey key) {
        return PublicKeyEntry.toString(key);
    }
}
