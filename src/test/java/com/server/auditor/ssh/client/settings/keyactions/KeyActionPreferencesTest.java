/*
 * Inflates the app's preferences XML outside any activity and hands its categories to the
 * fingerprint and volume-key controllers. setUp backs AppSettings with the same shared preferences
 * the PreferenceManager writes to, so the volume test can read a stored value back through
 * AppSettings. The fingerprint test installs a navigator that records intents instead of starting
 * them.
 */
package com.server.auditor.ssh.client.settings.keyactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.SharedPrefsRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyActionPreferencesTest {

    private Context context;
    private PreferenceScreen screen;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.TorsanoWhite);
        PreferenceManager manager = new PreferenceManager(context);
        // Passing the manager's own preferences ties what the preference widgets store to what
        // AppSettings.getPreferences returns.
        AppSettings.initialize(context, new SharedPrefsRepository(manager.getSharedPreferences()), null, null);
        screen = manager.inflateFromResource(context, R.xml.preferences, null);
    }

    private PreferenceCategory category(int keyId) {
        return screen.findPreference(context.getString(keyId));
    }

    @Test
    public void turningFingerprintGesturesOnOpensAccessibilitySettings() {
        FingerprintPreferences preferences = new FingerprintPreferences(context, category(R.string.settings_key_fingerprint_category));
        List<Intent> started = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        // Records each intent and request code rather than starting an activity, so the test can
        // read what would have been opened.
        preferences.setNavigator((intent, code) -> {
            started.add(intent);
            codes.add(code);
        });
        CheckBoxPreference enable = screen.findPreference(context.getString(R.string.settings_key_fingerprint_enable));

        // A false result means the change is refused, and the checkbox stays off until
        // applyFingerprintState reports the service state.
        assertFalse(enable.callChangeListener(true));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started.get(0).getAction());
        assertEquals(1007, (int) codes.get(0));
        assertFalse(enable.isChecked());

        // The service reported on: the switch and the four swipe actions follow it.
        preferences.applyFingerprintState(true);
        assertTrue(enable.isChecked());
        assertTrue(screen.findPreference("fingerprintLeft").isEnabled());
        preferences.applyFingerprintState(false);
        assertFalse(screen.findPreference("fingerprintLeft").isEnabled());
    }

    @Test
    public void volumeKeyActionShowsChosenEntryAndIsStored() {
        // Construction alone wires up the listener and the summary, so the object is not kept.
        new VolumeKeyPreference(context, category(R.string.settings_key_volume_category));
        ListPreference volumeUp = screen.findPreference("volumeUp");
        assertEquals("Disabled", volumeUp.getSummary().toString());

        // callChangeListener only asks the listener. setValue is the call that stores the value
        // and updates the summary.
        assertTrue(volumeUp.callChangeListener("Next tab"));
        volumeUp.setValue("Next tab");
        assertEquals("Next tab", volumeUp.getSummary().toString());
        // Read with "Disabled" as default, so a value that was never stored would read as the
        // first entry and fail.
        assertEquals("Next tab", AppSettings.getInstance().getPreferences().getString("volumeUp", "Disabled"));
    }
}
