/*
 * Base for the app's screens: it applies the saved theme, loads preferences and ties the activity
 * lifecycle to app-lock events. onCreate must run first, because it loads the preferences that
 * showHotkeysHint, postAutoLockEvent, onStart and onStop read. The "is_app_goes_from_bg"
 * preference is cleared on create and on start. It is set to true on stop when the app has left
 * the foreground or the screen is off, and at that point an auto-lock event and an
 * "action_send_connections" broadcast also go out. Subclasses can consume keys through
 * handleKeyEvent and change how content is placed through attachContentView.
 */
package com.server.auditor.ssh.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.contracts.ItemMarker;
import com.server.auditor.ssh.client.databinding.AbstractHintsBinding;
import com.server.auditor.ssh.client.layout.base.LayoutUtils;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.lock.events.AppForegroundEvent;
import com.server.auditor.ssh.client.lock.events.AutoLockEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.util.List;

public abstract class SshBaseFragmentActivity extends TransparentStatusBarActivity
        implements ItemMarker {
    /**
     * Settings store taken from AppSettings in onCreate; it is null until then.
     */
    protected AppPreferences preferences;

    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * IMPORTANCE_FOREGROUND; finding one makes the result false, otherwise it stays true.
     */
    public static boolean isAppInBackground(Activity activity) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        // With no process list to check, the app counts as in the background, which in onStop
        // leads to the lock path.
        if (runningProcesses == null)
            return true;
        String packageName = activity.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(
                    packageName)) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    /**
     * Builds the screen in three steps: the shared toolbar container, the given layout inflated
     * into its content_frame, then placement through attachContentView; the given layout is
     * expected to contain a rootContentView.
     */
    protected void inflateIntoContainer(int layoutResId) {
        setContentView(R.layout.toolbar_scroll_activity_container);
        ViewGroup container = (ViewGroup) findViewById(R.id.content_frame);
        View.inflate(this, layoutResId, container);
        View view = findViewById(R.id.rootContentView);
        // On phones the root view gets a white background; on tablets, as given by the isTablet
        // resource, it keeps its own.
        if (view != null && !getResources().getBoolean(R.bool.isTablet)) {
            setWhiteBackground(view);
        }
        // rootContentView is looked up again here and may be null when the layout lacks it; it is
        // passed on as found.
        attachContentView(findViewById(R.id.rootContentView), container);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Lets a subclass consume a key through handleKeyEvent before normal dispatch; the default
        // returns false, so every key goes on to the superclass.
        if (handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void attachContentView(View view, ViewGroup container) {
        LayoutUtils.applyDefaultTabletLayout(view, container);
    }

    private void setWhiteBackground(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Hook for subclasses: return true to mark the key as handled and stop further dispatch.
     */
    protected boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public void showHotkeysHint() {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> dialogInterface.dismiss());
        AbstractHintsBinding dialogBinding = DataBindingUtil
                .inflate(
                        LayoutInflater.from(this),
                        R.layout.hotkeys_hint_dialog,
                        null,
                        false
                );
        builder.setView(dialogBinding.getRoot());

        // Example: if the stored hotkeys setting equals the ctrl+shift value, the hint reads
        // "CTRL+SHIFT"; any other value, including the default, gives "CTRL".
        String hotkeysType = preferences
                .getString(
                        getString(R.string.settings_key_hotkeys_settings),
                        getString(R.string.settings_hotkeys_default_value)
                );
        String hotkeysShiftType = getString(R.string.settings_hotkeys_use_ctrl_shift);
        String hotkeysText = "CTRL";

        if (hotkeysType.equals(hotkeysShiftType)) {
            hotkeysText += "+SHIFT";
        }

        SshNavigationDrawerActivity.TextEvent event = new SshNavigationDrawerActivity.TextEvent(hotkeysText);
        dialogBinding.setDrawerItem(event);

        dialog = builder.create();
        dialog.show();
        // The key listener is set after show; any key-down closes the dialog, while the matching
        // key-up is not consumed.
        dialogBinding.getRoot().setOnKeyListener((v, keyCode, event1) -> {
            if (event1.getAction() == KeyEvent.ACTION_DOWN) {
                dialog.dismiss();
                return true;
            }
            return false;
        });
    }

    public void postAutoLockEvent() {
        // "timeClosing" holds seconds as a string: "30" becomes a 30000 ms delay, and the default
        // "-1" becomes -1000. A value that is not an integer makes parseInt throw
        // NumberFormatException.
        int timeToAutoLock = Integer.parseInt(preferences.getString("timeClosing", "-1"));
        long delayInMilliseconds = timeToAutoLock * 1000L;
        EventBusProvider.getBus().post(new AutoLockEvent(delayInMilliseconds));
    }

    public void postForegroundEvent() {
        EventBusProvider.getBus().post(new AppForegroundEvent());
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops one fragment back-stack entry if there is one; otherwise it closes the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created afterwards use it.
        ThemeHelper.applyTheme(this, AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        preferences = AppSettings.getInstance().getPreferences();
        // Each newly created screen starts with the background flag cleared.
        preferences.edit().putBoolean("is_app_goes_from_bg", false).apply();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow reports a cancel to the caller and closes the screen.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hide the content from the recent apps screen while paused
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the FLAG_SECURE set in onPause, so the screen can be captured again while it is
        // visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start posts a foreground event, then clears the background flag if onStop had set
        // it.
        postForegroundEvent();
        if (preferences.getBoolean("is_app_goes_from_bg", false))
            preferences.edit().putBoolean("is_app_goes_from_bg", false).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen state is read together with the process check, so the lock path also runs
        // when the screen turns off while the app is still in front.
        boolean isScreenOn = pm.isScreenOn();
        boolean isAppInBackground = isAppInBackground(this);
        if (isAppInBackground || !isScreenOn) {
            /* "lock" condition according to the App Lock state:
             * 1.if app going to background state
             * 2.if screen is off
             */
            postAutoLockEvent();
            // Records that the app left the foreground, then broadcasts "action_send_connections"
            // to any receivers registered for that action.
            preferences.edit().putBoolean("is_app_goes_from_bg", true).apply();
            Intent notifyIntent = new Intent("action_send_connections");
            sendBroadcast(notifyIntent);
        }
    }
}
