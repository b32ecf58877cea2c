/*
 * Exercises the app lock: a lock pattern or PIN is stored, the app goes to the background, and the
 * screens that ask for the secret decide whether the app_locked preference is cleared. Pattern
 * screens are driven through dot views found by content description and a Done button, and PIN
 * screens through their number keys. Each screen's result is handed back by hand with
 * receiveResult, because Robolectric only records the starts. nextLockScreen scans the
 * application's started intents for a PinScreenActivity with the enter action. The tests cover a
 * wrong and a right pattern, cancelling, a PIN set twice, a return within the auto-lock time, and
 * a fingerprint passing the pattern screen.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockStartTest {

    /** The lock screen among the screens the app started, or null. */
    private static Intent nextLockScreen(Application app) {
        // Consumes started intents in order until it finds a PIN screen with the enter action.
        // Anything else is dropped, so a second call sees only later starts.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            if (PinScreenActivity.class.getName().equals(started.getComponent().getClassName())
                    && "pin_screen_action_enter".equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Taps each dot by its content description, then taps Done. For example, "1236" taps dot 1, 2,
     * 3 and 6 in that order. found.get(0) fails the test if a dot or Done is missing.
     */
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
        // Auto-save makes the create screen return the drawn pattern in EXTRA_PATTERN, which is
        // stored below.
        Settings.Security.setAutoSavePattern(RuntimeEnvironment.getApplication(), true);
        Intent create = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                RuntimeEnvironment.getApplication(), LockPatternActivity.class);
        ActivityController<LockPatternActivity> controller = Robolectric.buildActivity(LockPatternActivity.class, create).setup();
        LockPatternActivity screen = controller.get();
        // The create screen needs the pattern twice: after the first draw it stays open, and after
        // the matching second draw it finishes with RESULT_OK.
        draw(screen, dots);
        assertFalse(screen.isFinishing());
        draw(screen, dots);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        char[] pattern = shadowOf(screen).getResultIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
        controller.pause().stop().destroy();
        // Stores the returned chars as bytes under pin_screen_lock_code and turns the pattern lock
        // on; this is the state the lock screens read.
        AppSettings.getInstance().getKeyStorage().put("pin_screen_lock_code", String.valueOf(pattern).getBytes());
        AppSettings.getInstance().getPreferences().edit().putBoolean("use_lock_pattern", true).apply();
    }

    @Test
    public void returningToTheAppAsksForThePatternAndTheRightOneUnlocks() {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SshNavigationDrawerActivity> drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        setPattern("1236");
        // Drops whatever the drawer's start launched, so nextLockScreen sees only the starts
        // caused by the return.
        shadowOf(app).clearNextStartedActivities();

        // The app goes to the background and comes back: its screen stops, a screen starts again.
        drawer.pause().stop();
        // A new drawer stands for the app coming back to the foreground. The lock must be asked
        // for then, and app_locked must read true even against a default of false.
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        Intent lock = nextLockScreen(app);
        assertNotNull(lock);
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("app_locked", false));

        PinScreenActivity pinScreen = Robolectric.buildActivity(PinScreenActivity.class, lock).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(pinScreen).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, ask.intent.getAction());
        // The PIN screen asks LockPatternActivity to compare patterns, using request code 223.
        assertEquals(223, ask.requestCode);

        LockPatternActivity patternScreen = Robolectric.buildActivity(LockPatternActivity.class, ask.intent).setup().get();
        // A wrong pattern, 1235 against the stored 1236, leaves the compare screen open; only the
        // right one finishes it.
        draw(patternScreen, "1235");
        assertFalse(patternScreen.isFinishing());
        draw(patternScreen, "1236");
        assertTrue(patternScreen.isFinishing());

        // The compare screen's own result code goes back to the PIN screen, which finishes and
        // stores app_locked false. The default of true in getBoolean makes the assertion fail if
        // the key were never written.
        shadowOf(pinScreen).receiveResult(ask.intent, shadowOf(patternScreen).getResultCode(), null);
        assertTrue(pinScreen.isFinishing());
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("app_locked", true));
    }

    @Test
    public void cancellingThePatternLeavesTheAppLockedAndGoesHome() {
        AppHost.prepare();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        setPattern("7415");
        // The lock is set by hand here, and the PIN screen is built from its intent directly,
        // which skips the background round trip.
        AppSettings.getInstance().getPreferences().edit().putBoolean("app_locked", true).apply();
        Intent lock = new Intent(RuntimeEnvironment.getApplication(), PinScreenActivity.class).setAction("pin_screen_action_enter");
        PinScreenActivity pinScreen = Robolectric.buildActivity(PinScreenActivity.class, lock).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(pinScreen).getNextStartedActivityForResult();

        LockPatternActivity patternScreen = Robolectric.buildActivity(LockPatternActivity.class, ask.intent).setup().get();
        // Back on the compare screen cancels it. The RESULT_CANCELED it reports goes to the PIN
        // screen, which starts the home screen and leaves app_locked true.
        patternScreen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(patternScreen).getResultCode());
        shadowOf(pinScreen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Intent home = shadowOf(pinScreen).getNextStartedActivity();
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("app_locked", false));
    }

    /**
     * Taps one number key per digit, where digit - '0' indexes keys; for example, '5' gives index
     * 5. Only the characters 0 to 9 are valid here.
     */
    private static void type(Activity pinScreen, String digits) {
        int[] keys = {R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2, R.id.buttonNumPin3, R.id.buttonNumPin4,
                R.id.buttonNumPin5, R.id.buttonNumPin6, R.id.buttonNumPin7, R.id.buttonNumPin8, R.id.buttonNumPin9};
        for (char digit : digits.toCharArray()) {
            pinScreen.findViewById(keys[digit - '0']).performClick();
        }
    }

    @Test
    public void aPinSetTwiceLocksTheAppAndOnlyThatPinUnlocksIt() {
        AppHost.prepare();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        Intent set = new Intent(RuntimeEnvironment.getApplication(), PinScreenActivity.class).setAction("pin_screen_action_set_code");
        PinScreenActivity setScreen = Robolectric.buildActivity(PinScreenActivity.class, set).setup().get();
        // Setting a code also takes two entries: after the first 2580 the screen stays open, and
        // after the matching second it finishes.
        type(setScreen, "2580");
        assertFalse(setScreen.isFinishing());
        type(setScreen, "2580");
        assertTrue(setScreen.isFinishing());
        AppSettings.getInstance().getPreferences().edit().putBoolean("use_pin_code", true).apply();

        // lockIfNeeded, called on any activity, must start a PIN screen with the enter action.
        new PinCodeLockManager().lockIfNeeded(setScreen);
        Intent lock = nextLockScreen(RuntimeEnvironment.getApplication());
        assertNotNull(lock);
        PinScreenActivity pinScreen = Robolectric.buildActivity(PinScreenActivity.class, lock).setup().get();
        // A wrong PIN keeps the screen open and the app locked. Only 2580 finishes it and stores
        // app_locked false.
        type(pinScreen, "1234");
        assertFalse(pinScreen.isFinishing());
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("app_locked", false));
        type(pinScreen, "2580");
        assertTrue(pinScreen.isFinishing());
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("app_locked", true));
    }

    @Test
    public void comingBackWithinTheAutoLockTimeLeavesTheAppOpen() {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SshNavigationDrawerActivity> drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        // Stores a code and turns the PIN lock on with pin_code_time set to "5". No clock time
        // passes between the stop and the new drawer, so the return falls within that time.
        AppSettings.getInstance().getKeyStorage().put("pin_screen_intent_code", "1".getBytes());
        AppSettings.getInstance().getPreferences().edit().putBoolean("use_pin_code", true)
                .putString("pin_code_time", "5").apply();

        drawer.pause().stop();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            // None of the screens started after the return may be a PIN screen.
            assertFalse(PinScreenActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        // With a default of false, this passes whether app_locked is stored as false or never
        // written.
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("app_locked", false));
    }

    @Test
    public void anAcceptedFingerprintPassesThePatternScreen() {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        setPattern("1478");
        // Robolectric's fingerprint shadow stands in for the sensor: the permission is granted,
        // hardware is present and one finger is enrolled.
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        Intent compare = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app, LockPatternActivity.class);
        LockPatternActivity patternScreen = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();
        // The fingerprint dialog is built beside the compare screen. A successful scan, plus two
        // seconds of looper time for the posted work, must finish both screens.
        FingerprintDialogActivity fingerprintScreen = Robolectric.buildActivity(FingerprintDialogActivity.class).setup().get();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(fingerprintScreen.isFinishing());
        assertTrue(patternScreen.isFinishing());
        // The compare screen ends with RESULT_OK, as if the right pattern had been drawn.
        assertEquals(Activity.RESULT_OK, shadowOf(patternScreen).getResultCode());
    }
}
