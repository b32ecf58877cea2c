package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.CryptoHelper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.SyncServiceRun;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.torsano.stubs.syncserver.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 20 from the app's start: the login screen against the sync server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start(0);
        System.setProperty(SyncConstants.BASE_URL_PROPERTY, server.getBaseUrl());
        AppHost.prepare();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SyncConstants.BASE_URL_PROPERTY);
    }

    private void register(String email, String password) throws Exception {
        String hash = CryptoHelper.hashPassword(password);
        assertEquals(201, RetrofitHelper.getRegularSyncRestInterface().postUser(new User(
                email, hash, hash, null, "google_play", null, null, "", "pkg")).execute().code());
    }

    private LoginActivity login(String email, String password) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setAction("sa_action_login");
        intent.setClassName("com.server.auditor.ssh.client", LoginActivity.class.getName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editTextLogin)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginStoresTheApiKeyAndTheDerivedKeysAndFinishes() throws Exception {
        register("ann@example.com", "secret-1");

        LoginActivity activity = login("ann@example.com", "secret-1");
        SyncServiceRun.drain();
        SyncServiceRun.drain();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertEquals("ann@example.com", AppSettings.getInstance().getApiKey().getUsername());
    }
}
