/*
 * Opens the settings screen from the drawer of a freshly built main activity and works its
 * preferences. openSettings opens the drawer without animation and selects the settings item. It
 * then steps the drawer's slide until the drawer is hidden, so the fragment transaction has run
 * before find looks for SettingsFragment. The tests click preferences and read the results back
 * from shared preferences, from AppSettings, or from a newly started terminal reached through
 * helpers of SshTerminalSessionTest.
 */
package com.server.auditor.ssh.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.appearance.FontSettingsDialog;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.shortcuts.ShortcutsFragment;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.terminal.config.ConnectionSettings;
import com.server.auditor.ssh.client.utils.hostsync.LocalConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the app's start: the drawer's settings item opens the settings, whose terminal
 * preferences change the stored values (Detect OS the one that sessions read) and open the
 * keyboard-shortcut editor; the theme list changes the app's theme and the font size saved there
 * reaches a new terminal; every font listed ships.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Looks through the activity's fragments and one level of their children and returns the first
     * instance of the type. A fragment nested deeper is not found, and the result is null.
     */
    private static Fragment find(SshNavigationDrawerActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static SettingsFragment openSettings(SshNavigationDrawerActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the activity's listener directly with the item taken from the bottom navigation
        // view's menu.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view_bottom))
                .getMenu().findItem(R.id.settings_nav_item));
        // At most 40 rounds of 50 ms, two seconds of looper time, stopping as soon as the drawer
        // is no longer visible.
        for (int i = 0; i < 40 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            // The drawer's slide runs from its draw passes.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) find(activity, SettingsFragment.class);
        assertNotNull(settings);
        return settings;
    }

    @Test
    public void settingsItemOpensTheTerminalSettingsAndTheShortcutEditor() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        SettingsFragment settings = openSettings(activity);

        CheckBoxPreference pinch = settings.findPreference(activity.getString(R.string.settings_key_pinch_to_zoom));
        boolean before = pinch.isChecked();
        pinch.performClick();
        // The stored value is read with the old state as default, so a click that stored nothing
        // fails the check.
        assertEquals(!before, settings.getPreferenceManager().getSharedPreferences()
                .getBoolean(activity.getString(R.string.settings_key_pinch_to_zoom), before));

        // Detect OS off reaches the connection settings that a new session reads.
        settings.findPreference(activity.getString(R.string.settings_key_detect_os)).performClick();
        assertFalse(new ConnectionSettings(AppSettings.getInstance().getPreferences()).isHostOsPermission());

        Preference shortcuts = settings.findPreference(activity.getString(R.string.shortcuts_title));
        shortcuts.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(activity, ShortcutsFragment.class) != null);
    }

    @Test
    public void theThemeListChangesTheAppTheme() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        ListPreference theme = openSettings(activity).findPreference(activity.getString(R.string.settings_key_theme));
        // callChangeListener runs the listener without setting the list's value. The theme id 1
        // and the summary "Dark" therefore come from the listener alone.
        theme.callChangeListener("Dark");
        assertEquals(1, AppSettings.getInstance().getThemeId());
        assertEquals("Dark", theme.getSummary());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFontSizeSavedInTheSettingsReachesANewTerminal() throws Exception {
        // A local shell host is stored before the activity is built, so tapFirstHost has a host to
        // open and the terminal it starts needs no server.
        LocalProperties properties = new LocalProperties("/bin/sh");
        Long configId = LocalConfigHelper.createLocalConfig(properties);
        AdapterRegistry.getInstance().getHostsDbAdapter().add(new Host("local", "local shell", properties)
                .toDBModel(null, null, configId, null, null, null));
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        openSettings(activity).findPreference(activity.getString(R.string.settings_key_font_settings)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View font = find(activity, FontSettingsDialog.class).getView();
        for (String file : activity.getResources().getStringArray(R.array.FontValues)) {
            // AssetManager.open throws when an asset is missing, so any listed font file that is
            // absent fails the test here.
            activity.getAssets().open(file).close(); // each font the list offers ships with the app
        }
        ((SeekBar) font.findViewById(R.id.font_size_seek_bar)).setProgress(18);
        font.findViewById(R.id.save).performClick();

        // A second drawer activity is built after the save, so the saved size is in place before
        // any host is tapped.
        SshNavigationDrawerActivity drawer = SshTerminalSessionTest.tapFirstHost(
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get());
        Intent intent = SshTerminalSessionTest.awaitStarted(drawer, TerminalActivity.class);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        // The terminal's view and session may appear only later, so the size is read once both
        // exist.
        SshTerminalSessionTest.await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
        assertEquals((int) (20 * terminal.getResources().getDisplayMetrics().density),
                terminal.getTerminalView().getTerminalSession().getEmulator().getRenderSettings().getTextSize());
    }
}
