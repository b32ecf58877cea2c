/*
 * Checks that the ordinal of each SshKeyType, passed as the generator's key type, produces a
 * public key with the matching algorithm prefix. publicKeyOf builds the options, generates the key
 * and also checks that the private half starts with a dash line.
 */
package com.valmenex.terminal.transport.ssh.keys;

import static org.junit.Assert.assertTrue;

import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.SshKey;
import com.valmenex.torsano.libtermius.wrappers.options.KeygenOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * KeyGenerationTask hands the key generator a type's ordinal: each ordinal must make a key of the
 * type the task stores by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SshKeyTypeTest {

    /**
     * Bits matter for RSA and DSA and the curve for ECDSA; the callers pass 0 or an empty string
     * for whichever one a type does not use.
     */
    private static String publicKeyOf(SshKeyType type, int bits, String curve) {
        KeygenOptions options = new KeygenOptions();
        options.setKeyType(type.ordinal());
        options.setIncludePublicKey(true);
        options.setBits(bits);
        options.setCurve(curve);
        SshKey key = Keygen.generateSshKey(options);
        assertTrue(key.getPrivateKey().startsWith("-----"));
        return key.getPublicKey();
    }

    @Test
    public void eachTypeMakesAKeyOfThatType() {
        assertTrue(publicKeyOf(SshKeyType.RSA, 2048, "").startsWith("ssh-rsa "));
        assertTrue(publicKeyOf(SshKeyType.DSA, 1024, "").startsWith("ssh-dss "));
        // ECDSA takes its size from the curve name, so bits is 0 here.
        assertTrue(publicKeyOf(SshKeyType.ECDSA, 0, "nistp384").startsWith("ecdsa-sha2-nistp384 "));
        assertTrue(publicKeyOf(SshKeyType.ED25519, 0, "").startsWith("ssh-ed25519 "));
    }
}
