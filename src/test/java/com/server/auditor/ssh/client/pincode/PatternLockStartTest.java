package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PatternLockStartTest {

    private static void draw(Activity pattern, String dots) {
        View root = pattern.getWindow().getDecorView();
        for (char dot : dots.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, "dot " + dot, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            found.get(0).performClick();
        }
        ArrayList<View> done = new ArrayList<>();
        root.findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
    }

    /** Sets a pattern the way the security settings do: the pattern screen's create action, its result stored. */
    private static void setPattern(String dots) {
        Settings.Security.setAutoSavePattern(RuntimeEnvironment.getApplication(), true);
        Intent create = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                RuntimeEnvironment.getApplication(), LockPatternActivity.class);
        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, create).setup().get();
        draw(screen, dots);
        assertFalse(screen.isFinishing());
        draw(screen, dots);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        char[] pattern = shadowOf(screen).getResultIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
        AppSettings.getInstance().getKeyStorage().put("pin_screen_lock_code", String.valueOf(pattern).getBytes());
        AppSettings.getInstance().getPreferences().edit().putBoolean("use_lock_pattern", true).apply();
    }

    @Test
    public void returningToTheAppAsksForThePatternAndTheRightOneUnlocks() {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SshNavigationDrawerActivity> drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        setPattern("1236");
        shadowOf(app).clearNextStartedActivities();

        // The app goes to the background and comes back: its screen stops, a screen starts again.
        drawer.pause().stop();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PinScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("pin_screen_action_enter", lock.getAction());
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("app_locked", false));

        PinScreenActivity pinScreen = Robolectric.buildActivity(PinScreenActivity.class, lock).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(pinScreen).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, ask.intent.getAction());
        assertEquals(223, ask.requestCode);

        LockPatternActivity patternScreen = Robolectric.buildActivity(LockPatternActivity.class, ask.intent).setup().get();
        draw(patternScreen, "1235");
        assertFalse(patternScreen.isFinishing());
        draw(patternScreen, "1236");
        assertTrue(patternScreen.isFinishing());

        shadowOf(pinScreen).receiveResult(ask.intent, shadowOf(patternScreen).getResultCode(), null);
        assertTrue(pinScreen.isFinishing());
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("app_locked", true));
    }

    @Test
    public void cancellingThePatternLeavesTheAppLockedAndGoesHome() {
        AppHost.prepare();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        setPattern("7415");
        AppSettings.getInstance().getPreferences().edit().putBoolean("app_locked", true).apply();
        Intent lock = new Intent(RuntimeEnvironment.getApplication(), PinScreenActivity.class).setAction("pin_screen_action_enter");
        PinScreenActivity pinScreen = Robolectric.buildActivity(PinScreenActivity.class, lock).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(pinScreen).getNextStartedActivityForResult();

        LockPatternActivity patternScreen = Robolectric.buildActivity(LockPatternActivity.class, ask.intent).setup().get();
        patternScreen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(patternScreen).getResultCode());
        shadowOf(pinScreen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Intent home = shadowOf(pinScreen).getNextStartedActivity();
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("app_locked", false));
    }
}
