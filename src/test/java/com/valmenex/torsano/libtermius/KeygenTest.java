/*
 * Generates keys through Keygen and proves each one by authorizing its public half on a
 * TestSshServer and logging in with the private half through SshClient. It also checks the
 * encryption queries against right and wrong passphrases, and converts the PUTTY_KEY fixture with
 * its encryption kept or dropped. Each test gets a fresh server and client, disposed of in
 * tearDown.
 */
package com.valmenex.torsano.libtermius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmenex.torsano.libtermius.wrappers.options.KeygenOptions;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Keys made, checked and converted by Keygen, and logging in with them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeygenTest {
    // made with puttygen -t ed25519 --ppk-param version=2, passphrase "putty-pass"
    public static final String PUTTY_KEY = "PuTTY-User-Key-File-2: ssh-ed25519\n"
            + "Encryption: aes256-cbc\n"
            + "Comment: fixture\n"
            + "Public-Lines: 2\n"
            + "AAAAC3NzaC1lZDI1NTE5AAAAIOijsHpbXKUujC18pLbmbuLlcp2ghzsNZLJwF7ay\n"
            + "fM/z\n"
            + "Private-Lines: 1\n"
            + "RKbbxaWza8KC7EtvgUzEJvbNj/nwKnNEM/nvy97XxDrh0JaP2NaD9iiYZZMFk0uz\n"
            + "Private-MAC: 6467f4cb0cc385c1bbb9333881f30105aee5f4ca\n";

    private TestSshServer server;
    private SshClient client;

    @Before
    public void setUp() throws Exception {
        server = new TestSshServer(null);
        client = new SshClient();
    }

    @After
    public void tearDown() throws Exception {
        client.dispose();
        server.close();
    }

    /**
     * Builds options for one key, including its public half; when a password is given it also sets
     * encoding 2, and the encrypted-key test relies on that for checkPrivateKeyEncrypted to report
     * true.
     */
    private static SshKey generate(int type, int bits, String curve, String password) {
        KeygenOptions options = new KeygenOptions();
        options.setKeyType(type);
        options.setIncludePublicKey(true);
        options.setBits(bits);
        options.setCurve(curve);
        if (password != null) {
            options.setEncoding(2);
            options.setPassword(password);
        }
        return Keygen.generateSshKey(options);
    }

    /** Logs in with the key, its public half authorized; the first event after connecting. */
    private String login(String privateKey, String publicKey, String passphrase) throws Exception {
        // Parses the public key line into a PublicKey and adds it to the server's authorized set,
        // so the server accepts this key.
        server.authorizedKeys.add(PublicKeyEntry.parsePublicKeyEntry(publicKey).resolvePublicKey(null, null, null));
        TestSshOptions options = new TestSshOptions(server.port());
        options.privateKey = privateKey;
        options.passphrase = passphrase;
        // A wrong keyboard-interactive answer keeps that method from standing in for a key that
        // fails to load.
        options.keyboardAnswer = "wrong";
        client.connect(options);
        // Waits for whichever of connect or error arrives first and returns its name.
        return (String) options.events.next("connect", "error")[0];
    }

    @Test
    public void rsaKeyLogsIn() throws Exception {
        SshKey key = generate(Keygen.KEY_TYPE_RSA, 2048, "", null);
        assertTrue(key.getPublicKey().startsWith("ssh-rsa "));
        assertEquals("connect", login(key.getPrivateKey(), key.getPublicKey(), ""));
    }

    @Test
    public void ecdsaKeyLogsIn() throws Exception {
        SshKey key = generate(Keygen.KEY_TYPE_ECDSA, 0, "nistp384", null);
        assertTrue(key.getPublicKey().startsWith("ecdsa-sha2-nistp384 "));
        assertEquals("connect", login(key.getPrivateKey(), key.getPublicKey(), ""));
    }

    @Test
    public void ed25519KeyLogsIn() throws Exception {
        SshKey key = generate(Keygen.KEY_TYPE_ED25519, 0, "", null);
        assertTrue(key.getPublicKey().startsWith("ssh-ed25519 "));
        // A key generated without a password reports as not encrypted.
        assertFalse(Keygen.checkPrivateKeyEncrypted(key.getPrivateKey()));
        assertEquals("connect", login(key.getPrivateKey(), key.getPublicKey(), ""));
    }

    @Test
    public void encryptedKeyOpensOnlyWithItsPassphrase() throws Exception {
        SshKey key = generate(Keygen.KEY_TYPE_ED25519, 0, "", "right");
        assertTrue(Keygen.checkPrivateKeyEncrypted(key.getPrivateKey()));
        assertFalse(Keygen.checkPrivateKeyEncryptedWithPassword(key.getPrivateKey(), "wrong"));
        assertTrue(Keygen.checkPrivateKeyEncryptedWithPassword(key.getPrivateKey(), "right"));
        // Loading the key with the wrong passphrase makes the whole login end in error rather than
        // connect.
        assertEquals("error", login(key.getPrivateKey(), key.getPublicKey(), "wrong"));
    }

    @Test
    public void unknownKeyTypeGivesEmptyTexts() {
        // Key type 0 yields empty private and public texts instead of an exception.
        SshKey key = generate(0, 0, "", null);
        assertEquals("", key.getPrivateKey());
        assertEquals("", key.getPublicKey());
    }

    @Test
    public void puttyKeyConvertsWithItsPassphrase() throws Exception {
        assertTrue(Keygen.checkPrivateKeyIsPuttyKey(PUTTY_KEY));
        assertTrue(Keygen.checkPrivateKeyEncrypted(PUTTY_KEY));
        // A wrong passphrase yields an empty private key instead of an exception.
        assertEquals("", Keygen.generateSshKeyFromPuttyKey(PUTTY_KEY, "wrong", false).getPrivateKey());

        // The boolean chooses whether the converted key stays encrypted (true) or is written
        // unencrypted (false), as the checks on kept and clear show.
        SshKey kept = Keygen.generateSshKeyFromPuttyKey(PUTTY_KEY, "putty-pass", true);
        assertTrue(Keygen.checkPrivateKeyEncrypted(kept.getPrivateKey()));
        SshKey clear = Keygen.generateSshKeyFromPuttyKey(PUTTY_KEY, "putty-pass", false);
        assertFalse(Keygen.checkPrivateKeyEncrypted(clear.getPrivateKey()));
        assertEquals("ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIOijsHpbXKUujC18pLbmbuLlcp2ghzsNZLJwF7ayfM/z",
                clear.getPublicKey());
        // A null passphrase is enough because the converted key is unencrypted.
        assertEquals("connect", login(clear.getPrivateKey(), clear.getPublicKey(), null));
    }
}
