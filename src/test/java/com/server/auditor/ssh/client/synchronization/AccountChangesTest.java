/*
 * Tests account changes end to end against a SyncServer. setUp starts the server and points the
 * app's base URL at it through a system property. It then builds the main drawer activity, and
 * registers and signs in one account with "old-secret". The tests drive real screens and dialogs,
 * then check what the app stored and what the server holds or answers. Work the app hands to
 * SyncIntentService only runs when SyncServiceRun.drain is called, so every step that starts it is
 * followed by drain or by runUntil.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.crypto.CryptoHelper;
import com.server.auditor.ssh.client.crypto.StringCipher;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragment;
import com.server.auditor.ssh.client.fragments.loginregistration.AccountLoginTest;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.UpdateInfoActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.torsano.stubs.syncserver.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Account changes against the sync server stand-in: a password change re-encrypts what
 * the server holds, the server's 401 and 490 reach the main screen, and the profile's e-mail change,
 * e-mail verification and two-factor switch go through.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangesTest {

    private static final String EMAIL = "dora@example.com";

    private SyncServer server;
    private SshNavigationDrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start(0);
        // The property is set before AppHost.prepare and before any request, so the app's sync
        // calls are aimed at this server.
        System.setProperty(SyncConstants.BASE_URL_PROPERTY, server.getBaseUrl());
        AppHost.prepare();
        drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        AccountLoginTest.register(EMAIL, "old-secret");
        // Signing in runs the first sync, so every test starts logged in with keys derived from
        // "old-secret".
        CloudSyncTest.signIn(EMAIL, "old-secret");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property leaves the next test's setUp to set its own server's URL.
        System.clearProperty(SyncConstants.BASE_URL_PROPERTY);
    }

    /** Runs the started service calls and the main thread until done, for up to 10 seconds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the 10-second ceiling. If the condition is already true, the
        // loop never runs and nothing is drained. If time runs out, the method returns quietly, so
        // callers still assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            SyncServiceRun.drain();
            Thread.sleep(50);
        }
    }

    private static int login(String password) throws Exception {
        // The password is hashed with CryptoHelper.hashPassword before the device auth call, and
        // only the HTTP status is returned. The tests expect 200 when accepted, 401 when refused,
        // and 487 once two-factor is on.
        return RetrofitHelper.getRegularSyncRestInterface().deviceAuth(
                new UserAuthModel(EMAIL, CryptoHelper.hashPassword(password))).execute().code();
    }

    private static ChangePasswordActivity changePassword(String oldPassword) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.newPassword)).setText("new-secret");
        // Clicking the change item starts the request. The screen is returned without waiting, so
        // each caller chooses what to wait for.
        shadowOf(screen).clickMenuItem(R.id.change);
        return screen;
    }

    @Test
    public void changePasswordReEncryptsTheServersDataAndOnlyTheNewPasswordLogsIn() throws Exception {
        SshProperties ssh = new SshProperties(22, "Monokai", 12, "UTF-8", null, true, null);
        long configId = AdapterRegistry.getInstance().getSshConfigDbAdapter().add(ssh.toDBModel(null, null, null));
        AdapterRegistry.getInstance().getHostsDbAdapter().add(new Host("db.example.org", "db", ssh, null,
                null, null, Boolean.FALSE).toDBModel(configId, null, null, null, null, null));
        // The wait takes the sync past the five-second window after sign-in, so startFullSync is
        // not skipped.
        Thread.sleep(5500);
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        SyncServiceRun.drain();
        // This is the host address as the server stored it, encrypted under keys from the old
        // password.
        String before = server.getObjects(EMAIL, "host_set").get(0).get("address").getAsString();

        ChangePasswordActivity screen = changePassword("old-secret");
        // The screen finishing is taken as the sign that the change, with its re-encryption,
        // completed.
        runUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        String after = server.getObjects(EMAIL, "host_set").get(0).get("address").getAsString();
        // A StringCipher made after the change uses the current keys. The new server value
        // decrypts to Base64 of the address, while the old value no longer decrypts and gives
        // null.
        StringCipher keys = new StringCipher();
        assertEquals("db.example.org", new String(Base64.decode(keys.decrypt(after), Base64.DEFAULT)));
        assertNull(keys.decrypt(before));
        assertEquals(401, login("old-secret"));
        assertEquals(200, login("new-secret"));
    }

    @Test
    public void aWrongOldPasswordIsShownAndKeepsTheKeysOfTheCurrentOne() throws Exception {
        // Key bytes and salt are captured before the failed attempt, to compare afterwards.
        byte[] key = AppSettings.getInstance().getEncryptionKey().getEncoded();
        String salt = AppSettings.getInstance().getEncryptionSalt();

        MaterialEditText field = changePassword("wrong-secret").findViewById(R.id.oldPassword);
        // The wrong old password ends as an error on the old-password field; the test waits for it
        // to appear.
        runUntil(() -> field.getError() != null);

        assertEquals(drawer.getString(R.string.error_old_password), field.getError().toString());
        // The key and salt are read again after clearSession, and must still equal those taken
        // before the attempt.
        AppSettings.getInstance().clearSession();
        assertArrayEquals(key, AppSettings.getInstance().getEncryptionKey().getEncoded());
        assertEquals(salt, AppSettings.getInstance().getEncryptionSalt());
        assertEquals(200, login("old-secret"));
    }

    @Test
    public void a401AfterAPasswordChangeElsewhereAsksForThePasswordAndLogsInAgain() throws Exception {
        // A second device auth with the same credentials yields a separate ApiKey, used as another
        // device would use it.
        ApiKey other = RetrofitHelper.getRegularSyncRestInterface().deviceAuth(new UserAuthModel(EMAIL,
                CryptoHelper.hashPassword("old-secret"))).execute().body().getApiKey();
        other.setUsername(EMAIL);
        // The change request carries the new hash, the old hash, an empty list of objects and this
        // key's salts; the server answers 201.
        assertEquals(201, RetrofitHelper.getAuthSyncRestInterface(other).postUserChangePassword(
                new ChangePasswordModel(CryptoHelper.hashPassword("new-secret"), CryptoHelper.hashPassword(
                        "old-secret"), new ArrayList<>(), other.getBase64Salt(), other.getBase64HMacSalt()))
                .execute().code());
        Thread.sleep(5500); // a full sync within 5 seconds of the last one is skipped
        // The current key is kept so the test can show that logging in again replaced it.
        String oldKey = AppSettings.getInstance().getApiKey().getKey();

        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        SyncServiceRun.drain();

        // The sync's 401 is recorded under "unauthorized_request", and a password dialog is shown.
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("unauthorized_request", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((TextInputLayout) dialog.findViewById(R.id.password_text_input_layout)).getEditText().setText("new-secret");
        dialog.findViewById(R.id.unlock_button).performClick();
        // The flag is gone only after the dialog's login with "new-secret" succeeds, so its
        // removal marks completion.
        runUntil(() -> !AppSettings.getInstance().getPreferences().contains("unauthorized_request"));

        assertFalse(AppSettings.getInstance().getPreferences().contains("unauthorized_request"));
        ApiKey key = AppSettings.getInstance().getApiKey();
        assertNotEquals(oldKey, key.getKey());
        // The new key is accepted by an authenticated call.
        assertEquals(200, RetrofitHelper.getAuthSyncRestInterface(key).getBulkAccount().execute().code());
    }

    @Test
    public void a490ForAnOutdatedAppOpensTheUpdateScreen() throws Exception {
        // A minimal version far above the app's makes the server refuse the app with 490.
        server.setMinimalVersion("999.0");
        // Started activities from setUp are read off and discarded, so the next one read is the
        // one caused by the 490.
        while (shadowOf(drawer).getNextStartedActivity() != null) { }

        // getUserProfile is just a request that reaches the server and gets the 490.
        AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
        SyncServiceRun.drain();

        assertEquals(UpdateInfoActivity.class.getName(),
                shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    private UserProfileFragment openProfile() {
        UserProfileFragment profile = new UserProfileFragment();
        // commitNow attaches the fragment synchronously, so its view exists on return; drain then
        // runs whatever service calls opening it started.
        drawer.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, profile).commitNow();
        SyncServiceRun.drain();
        return profile;
    }

    /** Types into the open dialog's field, if text is given, and presses its positive button. */
    private static void answer(int field, String text) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null text, no field is looked up, so a dialog without a text field is just
        // confirmed.
        EditText input = text == null ? null : dialog.findViewById(field);
        if (input != null) {
            input.setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done means the dialog closed, or its filled field was emptied while it stayed open for
        // the next prompt. With no input the condition is true at once and nothing is drained, so
        // callers drain themselves.
        runUntil(() -> !dialog.isShowing() || input == null || input.getText().length() == 0);
    }

    @Test
    public void changeEmailFromTheProfileMovesTheAccountToTheNewAddress() throws Exception {
        openProfile().getView().findViewById(R.id.buttonChangeUsername).performClick();
        // Waits until the change-username dialog with its email field is showing.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.emailEditTextDialog) != null);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passwordEditTextDialog)).setText("old-secret");
        answer(R.id.emailEditTextDialog, "dora.new@example.com");
        // A toast reports the outcome; the test waits for it before asserting.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The stored ApiKey now carries the new address as its username.
        assertEquals("dora.new@example.com", AppSettings.getInstance().getApiKey().getUsername());
        assertEquals(drawer.getString(R.string.username_change_succes), ShadowToast.getTextOfLatestToast());
        assertEquals(200, RetrofitHelper.getRegularSyncRestInterface().deviceAuth(new UserAuthModel(
                "dora.new@example.com", CryptoHelper.hashPassword("old-secret"))).execute().code());
    }

    @Test
    public void verifyEmailFromTheProfileConfirmsTheAddress() throws Exception {
        assertFalse(AppSettings.getInstance().isEmailVerified());
        openProfile().getView().findViewById(R.id.verifyEmailLayout).performClick();
        // The confirmation has no text field, so only its positive button is pressed; the drain
        // after it sends the request.
        answer(0, null);
        SyncServiceRun.drain();

        // The profile is fetched again so the stored verified flag reflects the server.
        AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
        SyncServiceRun.drain();
        assertTrue(AppSettings.getInstance().isEmailVerified());
    }

    @Test
    public void twoFactorGoesOnWithThePhonesCodeAndOffAgain() throws Exception {
        // The same row is clicked twice: first to turn two-factor on, then to turn it off.
        View row = openProfile().getView().findViewById(R.id.user_2fa_layout_item);
        row.performClick();
        // Turning it on takes three answers: a confirmation, a phone number, and the code the
        // server issued for this account.
        answer(0, null);
        answer(R.id.edittext_prompt, "+15550100");
        answer(R.id.edittext_prompt, server.getTwoFactorCode(EMAIL));
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("settings_two_factor_enabled", false));
        // With two-factor on, a login without a code gets 487 instead of 200.
        assertEquals(487, login("old-secret"));

        row.performClick();
        // Turning it off asks only for a current code.
        answer(R.id.edittext_prompt, server.getTwoFactorCode(EMAIL));
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("settings_two_factor_enabled", true));
        assertEquals(200, login("old-secret"));
    }
}
