package com.server.auditor.ssh.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.shortcuts.ShortcutsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18 from the app's start: the drawer's settings item opens the settings, whose terminal
 * preferences change the stored values and open the keyboard-shortcut editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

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

    @Test
    public void settingsItemOpensTheTerminalSettingsAndTheShortcutEditor() {
        AppHost.prepare();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view_bottom))
                .getMenu().findItem(R.id.settings_nav_item));
        for (int i = 0; i < 40 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            // The drawer's slide runs from its draw passes.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) find(activity, SettingsFragment.class);
        assertNotNull(settings);

        CheckBoxPreference pinch = settings.findPreference(activity.getString(R.string.settings_key_pinch_to_zoom));
        boolean before = pinch.isChecked();
        pinch.performClick();
        assertEquals(!before, settings.getPreferenceManager().getSharedPreferences()
                .getBoolean(activity.getString(R.string.settings_key_pinch_to_zoom), before));

        Preference shortcuts = settings.findPreference(activity.getString(R.string.shortcuts_title));
        shortcuts.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(activity, ShortcutsFragment.class) != null);
    }
}
