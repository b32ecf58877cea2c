/*
 * Builds the settings screen from the preferences XML and attaches a handler object to each
 * category. Most handlers are created only for the setup their constructors do, but the
 * fingerprint and security ones are kept. Those two get starters that launch activities through
 * this fragment, and onActivityResult sends the results back to them by request code. The
 * fingerprint category is removed unless the device runs Android O or newer, the fingerprint
 * permission is granted and hardware is detected. The view setup hides the host's floating buttons
 * and applies theme colors.
 */
package com.server.auditor.ssh.client.settings;

import androidx.core.view.ViewCompat;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.settings.preferences.AboutPreferences;
import com.server.auditor.ssh.client.settings.preferences.AccountPreferences;
import com.server.auditor.ssh.client.settings.preferences.ConnectionSettings;
import com.server.auditor.ssh.client.settings.preferences.NotificationPreferences;
import com.server.auditor.ssh.client.settings.preferences.SecurityPreferences;
import com.server.auditor.ssh.client.settings.preferences.TerminalSettings;
import com.server.auditor.ssh.client.settings.preferences.ThemePreferences;
import com.server.auditor.ssh.client.settings.keyactions.FingerprintPreferences;
import com.server.auditor.ssh.client.settings.keyactions.ShakeActionPreference;
import com.server.auditor.ssh.client.settings.keyactions.VolumeKeyPreference;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat implements Countable {
    /**
     * Kept after onCreate so that activity results can be routed to it.
     */
    private SecurityPreferences securityPreference;
    private FingerprintPreferences fingerprintPreference;
    /**
     * Stays false unless the O-or-newer branch finds the permission granted, a fingerprint manager
     * present and hardware detected.
     */
    private boolean fingerprintHardwareDetected = false;

    /**
     * Needs fingerprintPreference to be set already, because both branches may call into it, so
     * onCreate calls this method last. When hardware is present, the fingerprint state changes
     * only if the gesture service is not enabled, and in that case false is passed.
     */
    private void checkFingerprintSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FingerprintManager manager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
            boolean hasUseFingerprintPersmission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
            if (hasUseFingerprintPersmission && manager != null)
                fingerprintHardwareDetected = manager.isHardwareDetected();
            if (!fingerprintHardwareDetected) {
                hideFingerprintCategory();
            } else {
                boolean canDrawOverlay = isFingerprintGestureServiceEnabled(getActivity());
                if (!canDrawOverlay) fingerprintPreference.applyFingerprintState(canDrawOverlay);
            }
        } else {
            hideFingerprintCategory();
        }
    }

    // Accessibility service id in the "package/.relative.ClassName" form reported by the system
    private static String getFingerprintGestureServiceId() {
        // Only the second literal goes through replace, which turns its package prefix into "/".
        // The result is "com.server.auditor.ssh.client/.utils.FingerprintGesturesService".
        return "com.server.auditor.ssh.client" + "com.server.auditor.ssh.client.utils.FingerprintGesturesService"
                .replace("com.server.auditor.ssh.client", "/");
    }

    /**
     * Removes the fingerprint category from the root screen keyed "main", then enables all of the
     * fingerprint handler's preferences.
     */
    private void hideFingerprintCategory() {
        ((PreferenceScreen) findPreference("main")).removePreference((PreferenceCategory) findPreference(getString(R.string.settings_key_fingerprint_category)));
        fingerprintPreference.enableAllPreferences();
    }

    /**
     * Returns true when any enabled accessibility service, across all feedback types, has exactly
     * the id built above. An empty list gives false.
     */
    public static boolean isFingerprintGestureServiceEnabled(Context context) {
        String requiredServiceId = getFingerprintGestureServiceId();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> enabledServices = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo service : enabledServices) {
            if (requiredServiceId.equals(service.getId()))
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The floating menu and button belong to the host activity and may be absent, hence the
        // null checks. On this screen the menu is emptied and the button hidden.
        FloatingActionMenu fam = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (fam != null) {
            fam.removeAllMenuButtons();
            fam.setIconAnimated(false);
        }
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
        container.setBackgroundColor(getResources().getColor(R.color.transparent));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Left empty because the XML is loaded in onCreate through addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Maps a category key resource to its handler, looking up the category by that same key.
     * Returns null when the fragment has no activity or when the id matches no case.
     */
    private class PreferenceFactory {
        public BaseSettingsPreference createPreference(int prefId) {
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(prefId));
            FragmentActivity activity = getActivity();
            if (activity == null)
                return null;

            switch (prefId) {
                case R.string.settings_key_category_account:
                    return new AccountPreferences(activity, activity.getSupportFragmentManager(), category);
                case R.string.settings_key_category_terminal:
                    return new TerminalSettings(activity, activity.getSupportFragmentManager(), category);
                case R.string.settings_key_category_session:
                    return new ConnectionSettings(activity, category);
                case R.string.settings_key_notication_category:
                    return new NotificationPreferences(activity, category);
                case R.string.settings_key_volume_category:
                    return new VolumeKeyPreference(activity, category);
                case R.string.settings_key_shake_category:
                    return new ShakeActionPreference(activity, category);
                case R.string.settings_key_about_category:
                    return new AboutPreferences(activity, category);
                case R.string.settings_key_fingerprint_category:
                    return new FingerprintPreferences(activity, category);
                case R.string.settings_key_security_category:
                    return new SecurityPreferences(activity, category);
                case R.string.settings_key_appearance:
                    return new ThemePreferences(activity, category);
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before the factory runs, since each handler looks up its category
        // in it.
        addPreferencesFromResource(R.xml.preferences);
        PreferenceFactory factory = new PreferenceFactory();
        // Return values are dropped here because each handler sets up its category in its
        // constructor, through BaseSettingsPreference's call to initPreferences.
        factory.createPreference(R.string.settings_key_category_account);
        factory.createPreference(R.string.settings_key_appearance);
        factory.createPreference(R.string.settings_key_category_terminal);
        factory.createPreference(R.string.settings_key_category_session);
        factory.createPreference(R.string.settings_key_notication_category);
        factory.createPreference(R.string.settings_key_volume_category);
        factory.createPreference(R.string.settings_key_shake_category);
        factory.createPreference(R.string.settings_key_about_category);
        // The fingerprint and security handlers are kept and given starters, so the activities
        // they launch report back to this fragment.
        fingerprintPreference = (FingerprintPreferences) factory.createPreference(R.string.settings_key_fingerprint_category);
        fingerprintPreference.setNavigator(new FingerprintActivityStarter(this));
        securityPreference = (SecurityPreferences) factory.createPreference(R.string.settings_key_security_category);
        securityPreference.setLauncher(new SecurityActivityStarter(this));
        // Runs last so that fingerprintPreference exists when the category is hidden or its state
        // is applied.
        checkFingerprintSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the account handler again on every resume, so its initPreferences runs each time
        // the screen comes back.
        PreferenceFactory factory = new PreferenceFactory();
        factory.createPreference(R.string.settings_key_category_account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reruns onStart, and a fixed set of codes goes to the security handler.
        // Code 1007 rechecks whether the gesture service is enabled and passes the result to the
        // fingerprint handler. Other codes are ignored.
        if (requestCode == 1) {
            onStart();
        } else if (requestCode == 1001 ||
                requestCode == 1002 ||
                requestCode == 1004 ||
                requestCode == 1006 ||
                requestCode == 1016 ||
                requestCode == 1013 ||
                requestCode == 1003) {
            securityPreference.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1007) {
            boolean canDrawOverlay = isFingerprintGestureServiceEnabled(getActivity());
            fingerprintPreference.applyFingerprintState(canDrawOverlay);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view and the list both get the theme's colorPrimary. The list loses its padding
        // and has nested scrolling turned on so it can scroll together with a scrolling parent.
        if (getView() != null) {
            getView().setBackgroundColor(ThemeHelper.resolveThemeColor(getContext(), R.attr.colorPrimary));
            View listView = getView().findViewById(android.R.id.list);
            if (listView != null) {
                listView.setBackgroundColor(ThemeHelper.resolveThemeColor(getContext(), R.attr.colorPrimary));
                listView.setPadding(0, 0, 0, 0);
                ViewCompat.setNestedScrollingEnabled(listView, true);
            }
        }
    }

    @Override
    public int getCount() {
        // Returns a string resource id, not a number derived from the preferences.
        return R.string.preferences;
    }
}
