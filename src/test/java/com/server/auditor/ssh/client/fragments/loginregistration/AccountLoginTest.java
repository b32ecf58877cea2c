/*
 * Drives the login screen end to end against a SyncServer that lives for one test. setUp starts
 * the server, points the sync base URL property at it and builds the navigation drawer activity.
 * tearDown stops the server and clears the property. register creates an account straight through
 * the REST interface, and login fills and submits the login form. The tests then drain
 * SyncServiceRun and poll with waitFor until the screen finishes or the account counts as logged
 * in. settings swaps the settings screen into the drawer so its preferences can be clicked, and
 * register, login and waitFor are public and static so other tests can reuse them.
 */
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
import android.widget.TextView;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.CryptoHelper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.CloudSyncTest;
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
 * From the app's start: the login screen against the sync server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * Started fresh in each setUp and stopped in tearDown, so no account or stored object carries
     * over into the next test.
     */
    private SyncServer server;
    /**
     * Built in setUp; the settings tests swap the settings screen into it and read the activities
     * it starts.
     */
    private SshNavigationDrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed to start; the real address comes back through getBaseUrl on the next
        // line.
        server = SyncServer.start(0);
        // Set before AppHost.prepare runs and before the drawer is built, so anything that reads
        // the base URL property while starting up already sees this server.
        System.setProperty(SyncConstants.BASE_URL_PROPERTY, server.getBaseUrl());
        AppHost.prepare();
        drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a later test cannot read the URL of a server that is already stopped.
        System.clearProperty(SyncConstants.BASE_URL_PROPERTY);
    }

    /**
     * Creates the account directly, passing the CryptoHelper hash of the password as both hash
     * arguments. Anything other than a 201 answer, such as a duplicate or refused registration,
     * fails the test here rather than at the login.
     */
    public static void register(String email, String password) throws Exception {
        String hash = CryptoHelper.hashPassword(password);
        assertEquals(201, RetrofitHelper.getRegularSyncRestInterface().postUser(new User(
                email, hash, hash, null, "google_play", null, null, "", "pkg")).execute().code());
    }

    public static LoginActivity login(String email, String password) {
        // setAction replaces the action given to the constructor, so the intent carries the login
        // action; the explicit class name sends it to LoginActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW).setAction("sa_action_login");
        intent.setClassName("com.server.auditor.ssh.client", LoginActivity.class.getName());
        return login(intent, email, password);
    }

    private static LoginActivity login(Intent intent, String email, String password) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editTextLogin)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        // Only submits the form: the server's answer is handled later, so callers drain
        // SyncServiceRun and call waitFor before they check any result.
        activity.findViewById(R.id.login_button).performClick();
        // Runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about ten seconds in all, and idles the main
     * looper each round so results posted from other threads reach the activity. On a timeout it
     * returns quietly, and the caller's assertion reports the failure.
     */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginStoresTheApiKeyAndTheDerivedKeysAndFinishes() throws Exception {
        register("ann@example.com", "secret-1");

        // The password matches the registered one, so the login succeeds; the stored API key then
        // carries the typed e-mail as its username.
        LoginActivity activity = login("ann@example.com", "secret-1");
        SyncServiceRun.drain();
        SyncServiceRun.drain();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertEquals("ann@example.com", AppSettings.getInstance().getApiKey().getUsername());
    }

    @Test
    public void twoFactorLoginAsksForTheCodeOn487AndLogsInWithIt() throws Exception {
        register("bob@example.com", "secret-2");
        // Signs in once through deviceAuth and stores the API key it returns, so the 2FA setup
        // calls below run with this account's key.
        AppSettings.getInstance().setApiKey(RetrofitHelper.getRegularSyncRestInterface().deviceAuth(
                new com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel(
                        "bob@example.com", CryptoHelper.hashPassword("secret-2"))).execute().body().getApiKey());
        RetrofitHelper.getRestInterfacev3().register2fa(
                new com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel("+15550100")).execute();
        // The code that enables 2FA is read from the server for this same account.
        RetrofitHelper.getRestInterfacev3().enable2fa(new com.server.auditor.ssh.client.synchronization.api.models.user
                .AuthyToken(server.getTwoFactorCode("bob@example.com"))).execute();
        // Clearing the key leaves the app logged out, so the login below starts from nothing with
        // 2FA already switched on.
        AppSettings.getInstance().setApiKey(null);

        LoginActivity activity = login("bob@example.com", "secret-2");
        SyncServiceRun.drain();
        SyncServiceRun.drain();
        // With 2FA on, the login does not finish; a prompt dialog asking for the code is showing
        // instead.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());

        ((EditText) prompt.findViewById(R.id.edittext_prompt)).setText(server.getTwoFactorCode("bob@example.com"));
        // The current code is typed into the prompt before the positive button sends it, and the
        // login then ends like a plain one.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SyncServiceRun.drain();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("bob@example.com", AppSettings.getInstance().getApiKey().getUsername());
    }

    @Test
    public void loginOnADeviceWithHostsOfItsOwnLogsInAndSendsThemToTheAccount() throws Exception {
        register("eve@example.com", "secret-5");
        // The host is stored on the device before the account signs in, so the full sync has to
        // upload it. The server then holds exactly one host_set object for the account.
        CloudSyncTest.host("own.example.org", null);

        CloudSyncTest.signIn("eve@example.com", "secret-5");
        assertTrue(AppSettings.getInstance().isLoggedIn());
        CloudSyncTest.fullSync();

        assertEquals(1, server.getObjects("eve@example.com", "host_set").size());
    }

    @Test
    public void aTeamMemberWithHostsOfTheDeviceChoosesInTheTeamLoginScreenThenLogsIn() throws Exception {
        register("tom@example.com", "secret-6");
        server.addTeamMember("tom@example.com");
        CloudSyncTest.host("own.example.org", null);

        // For a team member whose device already has a host, the login opens TeamLoginActivity
        // instead of finishing, and the account is not logged in yet.
        LoginActivity activity = login("tom@example.com", "secret-6");
        SyncServiceRun.drain();
        Intent team = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamLoginActivity.class.getName(), team.getComponent().getClassName());
        assertFalse(AppSettings.getInstance().isLoggedIn());

        TeamLoginActivity screen = Robolectric.buildActivity(TeamLoginActivity.class, team).setup().get();
        // The choice on the team screen sets that screen's result code. That code is handed back
        // to the login activity as if the team screen had returned, and only then does the login
        // complete.
        screen.findViewById(R.id.add_data_to_team_account).performClick();
        shadowOf(activity).receiveResult(team, shadowOf(screen).getResultCode(), null);
        SyncServiceRun.drain();
        SyncServiceRun.drain();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("tom@example.com", AppSettings.getInstance().getApiKey().getUsername());
    }

    @Test
    public void logoutWithDataTheServerHasNotGotOpensTheUnsyncedLogoutScreen() throws Exception {
        register("cy@example.com", "secret-4");
        login("cy@example.com", "secret-4");
        SyncServiceRun.drain();
        SyncServiceRun.drain();
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        // getNextStartedActivity removes one intent per call, so this loop empties the queue of
        // activities started so far. The assertion below then sees only what the logout click
        // starts.
        while (shadowOf(drawer).getNextStartedActivity() != null) { }

        // The account's data was never synced up, so logout starts UnsyncedLogoutActivity instead
        // of logging out.
        settings(drawer).findPreference(drawer.getString(R.string.settings_key_logout)).performClick();

        assertEquals(com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity.class.getName(),
                shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreSubscriptionWhenLoggedOutSaysNoneWasFound() {
        // No login happens in this test, so the preference under the logout key is titled as the
        // restore subscription entry.
        androidx.preference.Preference restore = settings(drawer).findPreference(drawer.getString(R.string.settings_key_logout));
        assertEquals(drawer.getString(R.string.restore_subscription), restore.getTitle().toString());

        // No subscription exists, so the click answers with a snackbar whose text is read from the
        // material snackbar_text view.
        restore.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView answer = drawer.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(drawer.getString(R.string.no_subscription_found_snackbar), answer.getText().toString());
    }

    /**
     * commitNow puts the settings container in place at once. Its SettingsFragment is a child of a
     * top-level fragment, so each fragment's child manager is searched. If none is found the
     * helper returns null, and the caller's findPreference then throws.
     */
    private static androidx.preference.PreferenceFragmentCompat settings(SshNavigationDrawerActivity drawer) {
        drawer.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new com.server.auditor.ssh.client.settings.SettingsContainerFragment())
                .commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : drawer.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof com.server.auditor.ssh.client.settings.SettingsFragment) {
                    return (androidx.preference.PreferenceFragmentCompat) child;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsLoginShowsTheSftpAndSnippetsEntriesAtOnce() throws Exception {
        register("dee@example.com", "secret-5");
        // The menu object is read once, while logged out, and the same object is checked again
        // after the login.
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView)
                drawer.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.sftp_nav_item).isVisible());
        // Empties the queue of started activities, so the next read returns the intent that the
        // login preference starts.
        while (shadowOf(drawer).getNextStartedActivity() != null) { }

        settings(drawer).findPreference(drawer.getString(R.string.settings_key_login)).performClick();
        // The intent that the login preference started is passed to login, so LoginActivity runs
        // with exactly what the drawer sent.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        LoginActivity activity = login(intent, "dee@example.com", "secret-5");
        SyncServiceRun.drain();
        SyncServiceRun.drain();
        waitFor(activity::isFinishing);
        // The login's result code and result intent are delivered back to the drawer as the answer
        // to that intent, and the menu entries are checked only after this reaches the drawer.
        shadowOf(drawer).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertTrue(menu.findItem(R.id.sftp_nav_item).isVisible());
        assertTrue(menu.findItem(R.id.snippets_nav_item).isVisible());
    }

    @Test
    public void theAccountAndPlanScreensControlsShowTheirWords() throws Exception {
        register("eve@example.com", "secret-6");
        Intent intent = new Intent(drawer, LoginActivity.class).setAction("sa_action_login");
        // The login form is built and checked while logged out, then taken down through pause,
        // stop and destroy before login builds its own LoginActivity.
        ActivityController<LoginActivity> form = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertWords(form.get(), R.id.editTextLogin, R.id.editTextPassword, R.id.checkBoxSyncSshKeyPassword,
                R.id.login_button, R.id.buttonForgotPassword);
        form.pause().stop().destroy();
        login("eve@example.com", "secret-6");
        SyncServiceRun.drain();
        waitFor(() -> AppSettings.getInstance().isLoggedIn());

        assertWords(Robolectric.buildActivity(com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity.class)
                .setup().get(), R.id.sync_now_view, R.id.reloadButton, R.id.importAWSLinLay, R.id.importDigitalOceanLinLay,
                R.id.buttonChangeUsername, R.id.buttonChangePassword, R.id.buttonLogout);
        assertWords(Robolectric.buildActivity(com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity.class).setup().get(),
                R.id.enable_sync_button, R.id.logout_button, R.id.stay_logged_in_button);
        // The trial screen is started through its companion, and the intent that this start queued
        // on the drawer is used to build it below.
        com.server.auditor.ssh.client.navigation.TorsanoTrialExpiredActivity.companion.start(drawer, true,
                com.server.auditor.ssh.client.utils.analytics.EventTracker.ChoosePlanSource.SNIPPETS_SCREEN);
        assertWords(Robolectric.buildActivity(com.server.auditor.ssh.client.navigation.TorsanoTrialExpiredActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get(), R.id.basic_plan_button, R.id.monthly_subscription,
                R.id.yearly_subscription, R.id.team_plan_button, R.id.restore_subscription_button);
    }

    /** Each view shows a word: its text, or a field's hint. */
    private static void assertWords(android.app.Activity screen, int... ids) {
        // Idles first so any text set by posted work is in place.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            // Each id must name a TextView or a subclass of it, such as an EditText, CheckBox or
            // Button; any other view fails the cast.
            TextView view = screen.findViewById(id);
            // An empty text falls back to the hint, so a blank EditText passes when it has a hint.
            // A word made only of spaces fails, and the id's resource entry name becomes the
            // failure message.
            CharSequence word = view.getText().length() > 0 ? view.getText() : view.getHint();
            assertTrue(screen.getResources().getResourceEntryName(id), word != null && word.toString().trim().length() > 0);
        }
    }
}
