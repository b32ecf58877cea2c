/*
 * Drives FingerprintGesturesService through its FingerprintGestureController and checks which
 * gestures reach the app as GestureEvent on the event bus. setUp prepares the app, sets up the
 * main drawer activity, then creates and connects the service. It also registers the test
 * instance, so onGesture collects every gesture that gets through. Each test sets the fingerprint
 * setting and the lock flag in the AppSettings preferences before swiping. The last test builds
 * the service's AccessibilityServiceInfo from its manifest entry instead.
 */
package com.server.auditor.ssh.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.FingerprintGestureController;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintGesturesServiceTest {

    /**
     * Delivered gestures, in order. JUnit makes a fresh instance for each test, so every test
     * starts with an empty list.
     */
    private final List<Integer> gestures = new ArrayList<>();
    private FingerprintGestureController controller;

    @Subscribe
    public void onGesture(GestureEvent event) {
        gestures.add(event.getGesture());
    }

    @Before
    public void setUp() {
        AppHost.prepare();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        FingerprintGesturesService service = Robolectric.buildService(FingerprintGesturesService.class).create().get();
        // onServiceConnected is called by hand, and the controller is taken only after it.
        service.onServiceConnected();
        controller = service.getFingerprintGestureController();
        EventBusProvider.getBus().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the bus from holding this instance, and delivering to it, in later
        // tests.
        EventBusProvider.getBus().unregister(this);
    }

    /** What the system does on a swipe over the sensor: tells the service's gesture controller. */
    private void swipe(int gesture) {
        // The controller's onGesture is not public API, so it is reached by reflection. Idling the
        // main looper then runs what it queued, so any event is posted before the assertions.
        ReflectionHelpers.callInstanceMethod(controller, "onGesture", ReflectionHelpers.ClassParameter.from(int.class, gesture));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enable(boolean on) {
        // Writes the same preference key the app reads for the fingerprint setting. apply updates
        // the in-memory value at once, so the next swipe already sees it.
        AppSettings.getInstance().getPreferences().edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.settings_key_fingerprint_enable), on).apply();
    }

    @Test
    public void aSwipeOnTheSensorReachesTheAppWhenGesturesAreOn() {
        enable(true);
        swipe(FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN);
        assertEquals(1, gestures.size());
        assertEquals(FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN, (int) gestures.get(0));
    }

    @Test
    public void gesturesAreDroppedWhenOffOrWhileTheAppIsLocked() {
        // Both swipes must be dropped: the first with gestures off, the second with gestures on
        // but "app_locked" set to true.
        enable(false);
        swipe(FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP);
        enable(true);
        AppSettings.getInstance().getPreferences().edit().putBoolean("app_locked", true).apply();
        swipe(FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP);
        assertEquals(0, gestures.size());
    }

    /** The manifest gives the service its configuration, which asks the system for fingerprint gestures. */
    @Test
    public void theServiceAsksTheSystemForFingerprintGestures() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = new ResolveInfo();
        // GET_META_DATA makes serviceInfo carry the service's configuration meta-data. The
        // AccessibilityServiceInfo constructor that reads it is hidden, hence reflection.
        resolved.serviceInfo = app.getPackageManager().getServiceInfo(
                new ComponentName(app, FingerprintGesturesService.class), PackageManager.GET_META_DATA);
        AccessibilityServiceInfo info = ReflectionHelpers.callConstructor(AccessibilityServiceInfo.class,
                ReflectionHelpers.ClassParameter.from(ResolveInfo.class, resolved),
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        // Both the request flag and the matching capability must be set.
        assertTrue((info.flags & AccessibilityServiceInfo.FLAG_REQUEST_FINGERPRINT_GESTURES) != 0);
        assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_REQUEST_FINGERPRINT_GESTURES) != 0);
    }
}
