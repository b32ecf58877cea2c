/*
 * Checks the welcome screen shown on first start and where its buttons lead. It uses Robolectric's
 * record of activities started for result rather than really starting them. startDrawer creates
 * the main drawer and scans what it started for WelcomeActivity. The first test goes from there
 * through login and finish, then checks that a second drawer start no longer asks for welcome. The
 * second test plays the registration screen's result back into WelcomeActivity.
 */
package com.server.auditor.ssh.client.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeStartTest {

    /** Starts the drawer and returns the welcome screen it asks for, or null. */
    private static ShadowActivity.IntentForResult startDrawer() {
        // setup() runs create, start and resume, and during these the drawer may start several
        // screens for result.
        SshNavigationDrawerActivity drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        ShadowActivity.IntentForResult started;
        // Drains the queue of intents started for result in order and skips any that are not for
        // WelcomeActivity. When the queue empties, the result is null.
        while ((started = shadowOf(drawer).getNextStartedActivityForResult()) != null) {
            if (WelcomeActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** The first start shows the welcome screen: each button says what it does, log in opens the login screen, skipping is remembered. */
    @Test
    public void firstStartShowsWelcomeAndSkippingItIsRemembered() {
        AppHost.prepare();
        ShadowActivity.IntentForResult welcome = startDrawer();
        // The drawer must ask for the welcome screen with request code 4.
        assertEquals(4, welcome.requestCode);

        // The welcome screen is built from the drawer's own intent, as the system would launch it.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome.intent).setup().get();
        for (int id : new int[]{R.id.create_account_button, R.id.login_button, R.id.finish_button}) {
            // Every button must carry a non-empty label.
            assertFalse(((Button) activity.findViewById(id)).getText().toString().isEmpty());
        }
        activity.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("sa_action_login", login.intent.getAction());

        activity.findViewById(R.id.finish_button).performClick();
        assertTrue(activity.isFinishing());
        // Finish stores true under onboardingKey, and the null from the later startDrawer depends
        // on this flag.
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean(WelcomeActivity.onboardingKey, false));

        // A second drawer in the same test reads the stored flag and starts no welcome screen.
        assertNull(startDrawer());
    }

    @Test
    public void createAccountOpensRegistrationAndItsTrialResultOpensTrialLogin() {
        AppHost.prepare();
        // The screen is built with no intent, since the create-account path needs none.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.create_account_button).performClick();
        ShadowActivity.IntentForResult registration = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), registration.intent.getComponent().getClassName());
        assertEquals("sa_action_registration_for_trial", registration.intent.getAction());
        assertEquals(3, registration.requestCode);

        Intent data = new Intent().putExtra(TrialLoginActivity.nameExtra, "ann@example.com")
                .putExtra(TrialLoginActivity.passwordExtra, "secret");
        // Plays back result code 2, with name and password extras, against the registration
        // request. WelcomeActivity answers by starting TrialLoginActivity with the name, using
        // request code 4.
        shadowOf(activity).receiveResult(registration.intent, 2, data);
        ShadowActivity.IntentForResult trial = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TrialLoginActivity.class.getName(), trial.intent.getComponent().getClassName());
        assertEquals("ann@example.com", trial.intent.getStringExtra(TrialLoginActivity.nameExtra));
        assertEquals(4, trial.requestCode);
        // The trial path also stores the onboarding flag, so welcome is not shown again.
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean(WelcomeActivity.onboardingKey, false));
    }
}
