/*
 * Checks how DataLoadingHelper creates the local key on first start and reuses it later. The start
 * method rebuilds AppSettings over the same preference files, begins loading, and drives the main
 * looper until KeyStorage holds a LOCAL key. Because every store lives in shared preferences, a
 * second start sees whatever the first one saved. The assertions compare the stored bytes with
 * AppSettings.getLocalKey and with a freshly built KeyStorage.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.SharedPrefsRepository;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.keystore.PreferencesKeyStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataLoadingHelperTest {

    private Context context;
    private PreferencesKeyStorage secureStorage;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This storage is kept in a field so both starts in a test, and the extra KeyStorage in
        // the assertions, all read the same file.
        secureStorage = new PreferencesKeyStorage(new SharedPrefsRepository(
                context.getSharedPreferences("torsano_key_storage", Context.MODE_PRIVATE)));
    }

    /** Builds AppSettings over the same stored files, as a new start of the app does. */
    private KeyStorage start() throws InterruptedException {
        KeyStorage keyStorage = new KeyStorage(secureStorage);
        AppSettings.initialize(context, new SharedPrefsRepository(
                context.getSharedPreferences("default", Context.MODE_PRIVATE)), secureStorage, keyStorage);
        new DataLoadingHelper().startLoading();
        // The new key is derived on a background task and stored when its result reaches the main
        // thread.
        for (int i = 0; i < 500 && keyStorage.loadKey(KeyStorage.KeyType.LOCAL).length == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return keyStorage;
    }

    @Test
    public void firstStartStoresA32ByteLocalKeyAndTheNextStartReadsItBack() throws Exception {
        byte[] stored = start().loadKey(KeyStorage.KeyType.LOCAL);
        assertEquals(32, stored.length);
        assertArrayEquals(stored, AppSettings.getInstance().getLocalKey(context).getEncoded());

        // On the second start the key already exists, so the wait loop exits at once and the same
        // 32 bytes must come back.
        start();
        assertArrayEquals(stored, AppSettings.getInstance().getLocalKey(context).getEncoded());
        assertArrayEquals(stored, new KeyStorage(secureStorage).loadKey(KeyStorage.KeyType.LOCAL));
    }

    @Test
    public void aStoredKeyOfAnotherLengthIsReplaced() throws Exception {
        // A 16-byte value is placed under the local key's name before the first start.
        secureStorage.put("local_secret_key", new byte[16]);

        byte[] stored = start().loadKey(KeyStorage.KeyType.LOCAL);
        // start's own loop exits at once because loadKey already returns those 16 bytes. This loop
        // waits instead until the replacement key is exactly 32 bytes long.
        for (int i = 0; i < 500 && stored.length != 32; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            stored = new KeyStorage(secureStorage).loadKey(KeyStorage.KeyType.LOCAL);
        }
        assertEquals(32, stored.length);
        assertArrayEquals(stored, AppSettings.getInstance().getLocalKey(context).getEncoded());
    }
}
