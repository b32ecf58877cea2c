/*
 * Runs EncryptedFieldsProcessor over an identity model, using a test cipher that holds two random
 * 32-byte keys. decryptNestedFields, called with IdentityWithoutForeign.class, replaces the
 * identity's fields with ciphertext, and decryptFields reads them back into a model. decryptFields
 * gives null when the data does not decrypt under the cipher's keys. Before each test, setUp
 * initialises AppSettings and stores an ApiKey with fresh random salts. The tests cover a round
 * trip, a wrong key and a null key.
 */
package com.server.auditor.ssh.client.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.SharedPrefsRepository;
import com.server.auditor.ssh.client.keystore.PreferencesKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityWithoutForeign;
import com.server.auditor.ssh.client.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptedFieldsProcessorTest {

    /** A synced identity as the processor meets it. */
    static final class Identity extends IdentityWithoutForeign implements CryptoErrorInterface {
        /**
         * getId always returns 7 and describeContents always returns 0. Username, label and
         * password are passed straight to the IdentityWithoutForeign constructor.
         */
        Identity(String username, String label, String password) {
            super(username, label, password);
        }

        @Override
        public int getId() {
            return 7;
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /** Base64 text over AbstractCipher with fixed keys, as StringCipher does with the account's keys. */
    static final class KeyCipher extends AbstractCipher {
        /**
         * Both keys are passed unchanged to every AbstractCipher call, so a null key reaches
         * AbstractCipher itself; the null-key test relies on this.
         */
        private final SecretKey key;
        private final SecretKey hmacKey;

        KeyCipher(SecretKey key, SecretKey hmacKey) {
            this.key = key;
            this.hmacKey = hmacKey;
        }

        @Override
        public String encrypt(String text) {
            // Base64.DEFAULT inserts line breaks into long output, and decrypt decodes with the
            // same flag, so a round trip gives back the exact ciphertext bytes.
            return Base64.encodeToString(encrypt(text, key, hmacKey), Base64.DEFAULT);
        }

        @Override
        public String decrypt(String text) {
            return decrypt(Base64.decode(text, Base64.DEFAULT), key, hmacKey);
        }
    }

    private static SecretKey randomKey() {
        // Each call draws 32 new random bytes, giving a 256-bit AES key, so two calls never share
        // a key in practice.
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return new SecretKeySpec(bytes, "AES");
    }

    private static String salt() {
        // Salt: 8 random bytes as Base64 with NO_WRAP, so the text has no line breaks.
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own pair of
     * keys.
     */
    private final SecretKey key = randomKey();
    private final SecretKey hmacKey = randomKey();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesKeyStorage storage = new PreferencesKeyStorage(new SharedPrefsRepository(
                context.getSharedPreferences("torsano_key_storage", Context.MODE_PRIVATE)));
        AppSettings.initialize(context, new SharedPrefsRepository(
                context.getSharedPreferences("default", Context.MODE_PRIVATE)), storage, new KeyStorage(storage));
        // The salts of the account's keys are part of every ciphertext.
        AppSettings.getInstance().setApiKey(new ApiKey("user@example.com", "token", salt(), salt()));
    }

    @Test
    public void annotatedFieldsGoToCiphertextAndBack() {
        Identity identity = new Identity("root", "Production", "s3cret");
        EncryptedFieldsProcessor processor = new EncryptedFieldsProcessor(new KeyCipher(key, hmacKey));

        processor.decryptNestedFields(identity, IdentityWithoutForeign.class);
        // Inequality only shows that the fields changed. The decryptFields call below shows they
        // hold ciphertext the same keys can reverse.
        assertNotEquals(AppUtils.toBase64("s3cret"), identity.getPassword());
        assertNotEquals(AppUtils.toBase64("root"), identity.getUsername());

        // The assertions read the returned model, not the identity that was passed in.
        Identity decrypted = processor.decryptFields(identity, Identity.class);
        // The fields were Base64-encoded before encryption, so that is what comes back.
        assertEquals(AppUtils.toBase64("s3cret"), decrypted.getPassword());
        assertEquals(AppUtils.toBase64("root"), decrypted.getUsername());
        // The label is checked as well, so it also has to survive the round trip as the Base64 of
        // its text.
        assertEquals(AppUtils.toBase64("Production"), decrypted.getLabel());
    }

    @Test
    public void aWrongKeyGivesNoModel() {
        Identity identity = new Identity("root", "Production", "s3cret");
        new EncryptedFieldsProcessor(new KeyCipher(key, hmacKey))
                .decryptNestedFields(identity, IdentityWithoutForeign.class);

        // Only the first key differs from the one used to encrypt, and decryptFields returns null
        // instead of throwing.
        assertNull(new EncryptedFieldsProcessor(new KeyCipher(randomKey(), hmacKey))
                .decryptFields(identity, Identity.class));
    }

    @Test(expected = NullPointerException.class)
    public void aMissingKeyStopsEncryption() {
        // With a null first key, the first call throws NullPointerException; the test expects
        // this, so nothing catches it.
        new EncryptedFieldsProcessor(new KeyCipher(null, hmacKey))
                .decryptNestedFields(new Identity("root", "Production", "s3cret"), IdentityWithoutForeign.class);
    }
}
