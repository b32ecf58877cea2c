/*
 * Runs the app's sync REST calls, built by RetrofitHelper, against one SyncServer started for the
 * whole class on a free loopback port. The server's base URL goes into a system property before
 * any test builds an interface. Each test registers a fresh account through register and logs in
 * through login to get an ApiKey. That key then builds authenticated interfaces for bulk upload
 * and download, password change and two-factor calls. setUp rewires AppSettings before every test,
 * and the tests that call getRestInterfacev3 first store their key there, since that factory takes
 * no key argument.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.SharedPrefsRepository;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.keystore.PreferencesKeyStorage;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken;
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.torsano.stubs.syncserver.SyncServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * The app's sync API calls through RetrofitHelper against the sync server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitHelperTest {

    /**
     * One server serves every test, so its accounts, minimal version and two-factor codes carry
     * over between tests. A test that changes server state must restore it, as the version test
     * does in its finally block.
     */
    private static SyncServer server;
    /**
     * Counter behind register's addresses. It only grows (user1, user2, ...), so registrations on
     * the shared server never collide on an email.
     */
    private static int accounts;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server choose a free port; getBaseUrl then reports the real one.
        server = SyncServer.start(0);
        // Set once before any test runs, so every interface built in this class reads this
        // server's URL.
        System.setProperty(SyncConstants.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared after the class so later test classes do not inherit the URL of a server that
        // has stopped.
        System.clearProperty(SyncConstants.BASE_URL_PROPERTY);
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Key storage and AppSettings each get their own private preferences file. KeyStorage
        // wraps the same PreferencesKeyStorage instance that is passed alongside it, so both read
        // and write one store.
        PreferencesKeyStorage storage = new PreferencesKeyStorage(new SharedPrefsRepository(
                context.getSharedPreferences("torsano_key_storage", Context.MODE_PRIVATE)));
        AppSettings.initialize(context, new SharedPrefsRepository(
                context.getSharedPreferences("default", Context.MODE_PRIVATE)), storage, new KeyStorage(storage));
    }

    /**
     * Counts UnauthorizedApiResponseEvent posts on the app's event bus. A test registers it only
     * around the call it checks and unregisters it in finally, so no other test feeds it.
     */
    public static class UnauthorizedListener {
        int events;

        @Subscribe
        public void onUnauthorized(UnauthorizedApiResponseEvent event) {
            events++;
        }
    }

    /**
     * Registers a new account, asserts 201 Created and returns the generated email. The password
     * fills both password arguments of User; the other arguments are fixed values no test varies.
     */
    private static String register(String password) throws IOException {
        String email = "user" + (++accounts) + "@example.com";
        Response<Void> response = RetrofitHelper.getRegularSyncRestInterface().postUser(new User(
                email, password, password, null, "google_play", null, null, "", "pkg")).execute();
        assertEquals(201, response.code());
        return email;
    }

    /**
     * Sends email, password and an optional two-factor code to deviceAuth, where null means no
     * code. The raw Response comes back unchecked, so callers can assert 401, 487 or 490 and read
     * errorBody.
     */
    private static Response<com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel>
    login(String email, String password, String code) throws IOException {
        UserAuthModel model = new UserAuthModel(email, password);
        model.setAuthyToken(code);
        return RetrofitHelper.getRegularSyncRestInterface().deviceAuth(model).execute();
    }

    private static ApiKey key(String email, String password) throws IOException {
        // body() is null on a failed login, so this throws unless the credentials are right and
        // two-factor is off; the username is then set so the key carries the account's email.
        ApiKey apiKey = login(email, password, null).body().getApiKey();
        apiKey.setUsername(email);
        return apiKey;
    }

    /**
     * Builds an ordered map from alternating keys and values: object("local_id", 1, "label", "x")
     * gives {local_id=1, label=x}. An odd argument count throws ArrayIndexOutOfBoundsException,
     * and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> object(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Only the fourth list carries ids, the host ids, which the deletion test reads back as
     * mHosts. The other fourteen positions share one empty list.
     */
    private static DeleteSet deletions(List<Long> hosts) {
        List<Long> none = new ArrayList<>();
        return new DeleteSet(none, none, none, hosts, none, none, none, none, none, none, none,
                none, none, none, none);
    }

    /**
     * Hosts go in the second position and groups in the ninth; every other list is one shared
     * empty list. lastSynced is null on a first upload and otherwise the lastSync from an earlier
     * response.
     */
    private static BulkModel upload(List groups, List hosts, DeleteSet deleteSet, String lastSynced) {
        List none = new ArrayList();
        return new BulkModel(true, hosts, none, none, none, none, none, none, groups, none, none,
                none, none, none, none, none, deleteSet, lastSynced);
    }

    @Test
    public void registrationThenLoginGivesTheApiKeyWithItsSalts() throws IOException {
        String email = register("hash-1");

        ApiKey apiKey = login(email, "hash-1", null).body().getApiKey();

        assertFalse(apiKey.getKey().isEmpty());
        // Flag 0 is Base64.DEFAULT. Each salt must decode to exactly 8 bytes.
        assertEquals(8, android.util.Base64.decode(apiKey.getBase64Salt(), 0).length);
        assertEquals(8, android.util.Base64.decode(apiKey.getBase64HMacSalt(), 0).length);
    }

    @Test
    public void wrongPasswordGets401WithTheServersMessage() throws IOException {
        String email = register("hash-1");

        // Same account, wrong password: expect 401 and an error whose detail is nonempty, with the
        // blocked flag still false after a single failure.
        Response<?> response = login(email, "hash-2", null);

        assertEquals(401, response.code());
        UserLoginErrorModel error = new Gson().fromJson(response.errorBody().string(),
                UserLoginErrorModel.class);
        assertFalse(error.getDetail().isEmpty());
        assertFalse(error.isAuthBlocked());
    }

    @Test
    public void uploadGetsServerIdsAndAnotherDeviceGetsTheObjectsAndTheDeletion() throws IOException {
        String email = register("hash-1");
        // Two separate logins to one account act as two devices, each with its own interface.
        SyncRestInterface first = RetrofitHelper.getAuthSyncRestInterface(key(email, "hash-1"));
        SyncRestInterface second = RetrofitHelper.getAuthSyncRestInterface(key(email, "hash-1"));

        // The host's group field points at the uploaded group's local id as "group_set/1". The
        // response must echo local ids 1 and 5 and replace that reference with the group's server
        // id.
        BulkModelFullData uploaded = first.postFullBulk(upload(
                Collections.singletonList(object("local_id", 1, "label", "encrypted-group")),
                Collections.singletonList(object("local_id", 5, "address", "encrypted-address",
                        "group", "group_set/1")),
                deletions(new ArrayList<>()), null)).execute().body();
        long groupId = uploaded.groups.get(0).getId();
        assertEquals(Long.valueOf(1), uploaded.groups.get(0).getLocalId());
        assertEquals(Long.valueOf(5), uploaded.hosts.get(0).getLocalId());
        assertEquals(Long.valueOf(groupId), uploaded.hosts.get(0).getGroup().getId());

        // A null lastSynced asks for everything. The host arrives with the same ciphertext and
        // group id, but with no local id.
        BulkModelFullData downloaded = second.fullDataLastSynced(null).execute().body();
        assertEquals("encrypted-address", downloaded.hosts.get(0).getAddress());
        assertNull(downloaded.hosts.get(0).getLocalId());
        assertEquals(Long.valueOf(groupId), downloaded.hosts.get(0).getGroup().getId());

        long hostId = downloaded.hosts.get(0).getId();
        // The first device deletes the host by server id and passes the lastSync from its own
        // earlier upload.
        first.postFullBulk(upload(new ArrayList(), new ArrayList(),
                deletions(Collections.singletonList(hostId)), uploaded.lastSync)).execute();
        // The second device asks only for changes since its own lastSync. The deletion appears in
        // the delete set's host list, and no host objects come back.
        BulkModelFullData changes = second.fullDataLastSynced(downloaded.lastSync).execute().body();
        assertEquals(Collections.singletonList(hostId), changes.deleteSet.mHosts);
        assertTrue(changes.hosts.isEmpty());
    }

    @Test
    public void changePasswordStoresTheReEncryptedFieldsAndTheOldPasswordNoLongerLogsIn()
            throws IOException {
        String email = register("old-hash");
        ApiKey apiKey = key(email, "old-hash");
        // Uploads one host with ciphertext "old-cipher" and keeps the server id it is given.
        long hostId = RetrofitHelper.getAuthSyncRestInterface(apiKey).postFullBulk(upload(
                new ArrayList(), Collections.singletonList(object("local_id", 1, "address", "old-cipher")),
                deletions(new ArrayList<>()), null)).execute().body().hosts.get(0).getId();

        // Each re-encrypted entry names the object's server id, its set and the new ciphertext.
        List<Object> reEncrypted = Collections.singletonList(
                object("id", hostId, "set_name", "host_set", "address", "new-cipher"));
        // Sent through the interface built without null serialization. The first salt string is
        // the one later logins report as getBase64Salt.
        Response<ApiKey> changed = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey)
                .postUserChangePassword(new ChangePasswordModel("new-hash", "old-hash", reEncrypted,
                        "bmV3LXNhbHQ=", "bmV3LWhtYWM=")).execute();

        assertEquals(201, changed.code());
        // After the change, the old password no longer logs in and the old key's authenticated
        // calls get 401.
        assertEquals(401, login(email, "old-hash", null).code());
        assertEquals(401, RetrofitHelper.getAuthSyncRestInterface(apiKey).getBulkAccount().execute().code());
        // The new password logs in with the new salt, and the stored host now reads back with the
        // new ciphertext.
        ApiKey newKey = key(email, "new-hash");
        assertEquals("bmV3LXNhbHQ=", newKey.getBase64Salt());
        assertEquals("new-cipher", RetrofitHelper.getAuthSyncRestInterface(newKey)
                .fullDataLastSynced(null).execute().body().hosts.get(0).getAddress());
    }

    @Test
    public void unknownKeyGets401AndTheTwoFactorCallsPostTheEvent() throws IOException {
        // A key for an email that was never registered, so the server answers 401. It is stored in
        // AppSettings because getRestInterfacev3 is built without a key argument.
        AppSettings.getInstance().setApiKey(new ApiKey("nobody@example.com", "00", "c2FsdA==", "c2FsdA=="));
        UnauthorizedListener listener = new UnauthorizedListener();
        EventBusProvider.getBus().register(listener);
        try {
            Response<Void> response = RetrofitHelper.getRestInterfacev3()
                    .enable2fa(new AuthyToken("123456")).execute();

            assertEquals(401, response.code());
            // Exactly one event for the one 401 response.
            assertEquals(1, listener.events);
        } finally {
            EventBusProvider.getBus().unregister(listener);
        }
    }

    @Test
    public void loginWithTwoFactorOnGets487UntilTheCodeIsGiven() throws IOException {
        String email = register("hash-1");
        AppSettings.getInstance().setApiKey(key(email, "hash-1"));
        SyncRestInterface v3 = RetrofitHelper.getRestInterfacev3();
        // Registering a phone makes the server generate a code, which getTwoFactorCode exposes;
        // enabling with that code must answer 204.
        assertEquals(204, v3.register2fa(new CellPhoneModel("+15550100")).execute().code());
        String code = server.getTwoFactorCode(email);
        assertEquals(204, v3.enable2fa(new AuthyToken(code)).execute().code());

        Response<?> withoutCode = login(email, "hash-1", null);
        // The wrong code is "000000", unless that happens to be the real code, in which case it is
        // "111111", so it always differs.
        Response<?> wrongCode = login(email, "hash-1", "000000".equals(code) ? "111111" : "000000");

        // A missing code and a wrong code both give 487; they are told apart by different flags in
        // the error body, and only the real code gives 200.
        assertEquals(487, withoutCode.code());
        assertTrue(new Gson().fromJson(withoutCode.errorBody().string(), UserLoginErrorModel.class)
                .isAuthiCodeRequired());
        assertEquals(487, wrongCode.code());
        assertTrue(new Gson().fromJson(wrongCode.errorBody().string(), UserLoginErrorModel.class)
                .isAuthyCode());
        assertEquals(200, login(email, "hash-1", code).code());
    }

    @Test
    public void appOlderThanTheServerAcceptsGets490WithTheMessage() throws IOException {
        String email = register("hash-1");
        // Raises the server's required version above the app's. The finally block resets it to
        // null so later tests on the shared server can log in.
        server.setMinimalVersion("999.0");
        try {
            Response<?> response = login(email, "hash-1", null);

            assertEquals(490, response.code());
            MinimalVersionErrorModel error = new Gson().fromJson(response.errorBody().string(),
                    MinimalVersionErrorModel.class);
            // The error's toString must include the required version.
            assertTrue(error.toString().contains("999.0"));
        } finally {
            server.setMinimalVersion(null);
        }
    }
}
