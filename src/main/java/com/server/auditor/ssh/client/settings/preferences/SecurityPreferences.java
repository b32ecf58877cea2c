/*
 * Manages the app lock settings (PIN code, lock pattern, fingerprint and lock timeout) together
 * with identity sync and analytics toggles. PIN and pattern are kept mutually exclusive. A change
 * is not applied at once: the handler queues a Runnable under a request code in pendingActions and
 * launches a PIN or pattern screen through the injected IntentLauncher. The host has to pass the
 * result to onActivityResult, which runs the queued action only on RESULT_OK. setLauncher must be
 * called before any change, and Pro-only items are greyed out with an upgrade summary when the app
 * is not in Pro mode.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;

import java.nio.charset.StandardCharsets;

public class SecurityPreferences extends BaseSettingsPreference implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    private CheckBoxPreference touchIdItem;
    private CheckBoxPreference pinCodeItem;

    private CheckBoxPreference lockPatternItem;
    private Preference changePinItem;
    private ListPreference pinTimerItem;
    private CheckBoxPreference syncIdentitiesItem;
    private CheckBoxPreference sendGaItem;
    /**
     * Loaded in initPreferences from the time_pin_code array and indexed by the stored timer
     * value, so every stored value must be a valid index into it.
     */
    private String[] timeOptions;
    /**
     * Extra name under which the app theme id is passed to both lock-pattern intents.
     */
    private final String themeIdKey = "theme_id";

    private IntentLauncher launcher;
    /**
     * Starts false and is recomputed only when the API level, the permission and the fingerprint
     * manager allow the check; otherwise it keeps its last value.
     */
    private boolean fingerprintAvailable = false;
    /**
     * Holds at most one Runnable per request code. Putting a second one under the same code
     * replaces the first, and each entry is removed once its result arrives.
     */
    private SparseArray<Runnable> pendingActions = new SparseArray<>();

    public SecurityPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    /**
     * Indices 0 and 21 show the bare option text, and every other index goes through the summary
     * format; for example, a stored value of 5 shows the format filled with timeOptions[5].
     */
    private void updatePinTimerSummary(int item) {
        if (item != 21 && item != 0) {
            pinTimerItem.setSummary(
                    String.format(
                            context.getString(R.string.settings_pin_code_time_summary_format), timeOptions[item]
                    ));
        } else {
            pinTimerItem.setSummary(timeOptions[item]);
        }
    }

    private void updatePinItems() {
        // If both checkboxes are checked, the PIN titles win. While either lock is on, the
        // fingerprint entry is re-evaluated and the change and timer items are shown.
        if (pinCodeItem.isChecked() || lockPatternItem.isChecked()) {
            updateTouchIdItem();
            preferenceCategory.addPreference(changePinItem);
            preferenceCategory.addPreference(pinTimerItem);
            if (pinCodeItem.isChecked()) {
                changePinItem.setTitle(R.string.settings_change_pin_code_title);
                pinTimerItem.setTitle(R.string.pin_code_time);
            } else {
                changePinItem.setTitle(R.string.change_lock_pattern);
                pinTimerItem.setTitle(R.string.lock_pattern_time);
            }

        } else {
            // The titles are reset to the PIN defaults before the items are hidden, so they read
            // correctly when a lock is next turned on.
            changePinItem.setTitle(R.string.settings_change_pin_code_title);
            pinTimerItem.setTitle(R.string.pin_code_time);
            preferenceCategory.removePreference(changePinItem);
            preferenceCategory.removePreference(pinTimerItem);
        }
    }

    private boolean hasPinCode() {
        //noinspection ConstantConditions
        return AppSettings.getInstance().getKeyStorage().get("pin_screen_intent_code", new byte[0]).length > 0;
    }

    private void initSendGaItem() {
        sendGaItem = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_enable_sending_ga);
        // With no stored value, analytics sending defaults to enabled.
        sendGaItem.setChecked(preferences.getBoolean(context.getString(R.string.settings_key_enable_sending_ga), true));
        sendGaItem.setOnPreferenceChangeListener(this);
        preferenceCategory.addPreference(sendGaItem);
    }

    private void updateTouchIdItem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            // Fingerprint use is detected only on API 23 or later, with the USE_FINGERPRINT
            // permission and at least one enrolled fingerprint.
            boolean permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED;

            if (permissionGranted && fingerprintManager != null) {
                fingerprintAvailable = fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
            }
        }

        if (fingerprintAvailable) {
            preferenceCategory.addPreference(touchIdItem);
            // Outside Pro mode the item is still shown but greyed, with an upgrade summary;
            // onPreferenceChange then opens onboarding instead of checking the box.
            if (!(AppSettings.getInstance().isProMode())) {
                SpannableString spannableString = new SpannableString(context.getString(R.string.settings_use_touch_id_title));
                spannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                        0, spannableString.length(), 0);
                touchIdItem.setTitle(spannableString);
                SpannableString upgradePro = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
                upgradePro.setSpan(new UnderlineSpan(), 0, 18, 0);
                upgradePro.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradePro.length(), 0);
                upgradePro.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                        0, upgradePro.length(), 0);
                touchIdItem.setSummary(upgradePro);
            }
        } else {
            preferenceCategory.removePreference(touchIdItem);
        }
    }

    private void initSecurityItems() {
        touchIdItem = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_touch_id);
        pinCodeItem = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_pin_code);
        lockPatternItem = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_lockpattern);
        changePinItem = findPreferenceByResId(R.string.settings_key_change_code);
        pinTimerItem = (ListPreference) findPreferenceByResId(R.string.settings_key_pin_code_timer);

        // Runs before the PIN logic so that updatePinItems, which calls it again, starts from a
        // known fingerprint state.
        updateTouchIdItem();

        // A checked PIN box is kept only if a PIN is actually stored; for example, a checked box
        // with empty storage becomes unchecked.
        pinCodeItem.setChecked(hasPinCode() && pinCodeItem.isChecked());
        updatePinItems();

        SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        // Stored secrets for methods that are not checked are deleted here, so storage matches the
        // checkboxes after init.
        if (!pinCodeItem.isChecked()) {
            keyStorage.remove("pin_screen_intent_code");
        }
        if (!lockPatternItem.isChecked()) {
            keyStorage.remove("pin_screen_lock_code");
        }
        if (AppSettings.getInstance().isProMode()) {
            preferenceCategory.addPreference(lockPatternItem);
        } else {
            SpannableString spannableString = new SpannableString(context.getString(R.string.settings_use_lock_pattern_title));
            spannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                    0, spannableString.length(), 0);
            lockPatternItem.setTitle(spannableString);
            SpannableString upgradePro = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            upgradePro.setSpan(new UnderlineSpan(), 0, 18, 0);
            upgradePro.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradePro.length(), 0);
            upgradePro.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                    0, upgradePro.length(), 0);
            lockPatternItem.setSummary(upgradePro);
        }


        touchIdItem.setOnPreferenceChangeListener(this);
        pinCodeItem.setOnPreferenceChangeListener(this);
        lockPatternItem.setOnPreferenceChangeListener(this);
        pinTimerItem.setOnPreferenceChangeListener(this);
        changePinItem.setOnPreferenceClickListener(this);
        final String value =
                preferences.getString(pinTimerItem.getKey(), "5");
        if (value != null) {
            updatePinTimerSummary(Integer.valueOf(value));
        }

        // Turns on the lock pattern library's auto-save setting for this context.
        Settings.Security.setAutoSavePattern(context, true);
    }

    private void initSyncIdentitiesItem() {
        syncIdentitiesItem = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_sync_identities);
        boolean isChecked = preferences.getBoolean(
                context.getString(R.string.settings_key_sync_identities), true);
        syncIdentitiesItem.setChecked(isChecked);
        syncIdentitiesItem.setOnPreferenceChangeListener(this);
        // In Pro mode the sync item keeps its stored value; otherwise it is shown greyed with an
        // upgrade summary and is forced unchecked on screen.
        if (AppSettings.getInstance().isProMode()) {
            preferenceCategory.addPreference(syncIdentitiesItem);
        } else {
            SpannableString spannableString = new SpannableString(context.getString(R.string.title_prefs_sync_key));
            spannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                    0, spannableString.length(), 0);
            syncIdentitiesItem.setTitle(spannableString);
            SpannableString upgradePro = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            upgradePro.setSpan(new UnderlineSpan(), 0, 18, 0);
            upgradePro.setSpan(new StyleSpan(Typeface.ITALIC), 0, upgradePro.length(), 0);
            upgradePro.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.gray)),
                    0, upgradePro.length(), 0);
            syncIdentitiesItem.setSummary(upgradePro);
            syncIdentitiesItem.setChecked(false);
        }
    }

    @Override
    public void initPreferences() {
        // Must load before initSecurityItems, because that method formats the timer summary from
        // timeOptions.
        timeOptions = context.getResources().getStringArray(R.array.time_pin_code);
        initSecurityItems();
        initSyncIdentitiesItem();
        initSendGaItem();
    }

    public void setLauncher(IntentLauncher launcher) {
        this.launcher = launcher;
    }

    private void launchPinScreen(String action, int requestCode) {
        // Any action other than setting a pattern opens the PIN screen with the given action.
        if (action.equals("pin_screen_action_set_lock_pattern")) {
            Intent intent = new Intent(
                    LockPatternActivity.ACTION_CREATE_PATTERN,
                    null,
                    context,
                    LockPatternActivity.class
            );
            // The current app theme id is passed under themeIdKey so the pattern screen can use
            // it.
            intent.putExtra(themeIdKey, AppSettings.getInstance().getThemeId());
            launcher.launch(intent, requestCode);
        } else {
            Intent startNextActivity = new Intent(context, PinScreenActivity.class);
            startNextActivity.setAction(action);
            launcher.launch(startNextActivity, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes 1001 and 1002 both come from pattern creation. On success, the returned
        // char array is stored as UTF-8 bytes under the pattern key before the queued action runs.
        if (requestCode == 1001 || requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                char[] pattern = intent.getCharArrayExtra(
                        LockPatternActivity.EXTRA_PATTERN);
                AppSettings.getInstance().getKeyStorage().put(
                        "pin_screen_lock_code",
                        String.valueOf(pattern).getBytes(StandardCharsets.UTF_8)
                );
            }
        }
        // The queued action is looked up and dropped for every result code, and updatePinItems
        // then refreshes item visibility whether or not the screen succeeded.
        runPendingAction(requestCode, resultCode);

        updatePinItems();
    }

    private void putPendingAction(int requestCode, Runnable runnable) {
        pendingActions.put(requestCode, runnable);
    }

    // Runs the action queued for the request code only if the launched screen succeeded
    private void runPendingAction(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // The action is posted to a Handler rather than run directly, so it runs after
            // onActivityResult returns. A chained action that queues its next step therefore does
            // so after the outer code's entry is removed. A missing entry falls back to an empty
            // no-op Runnable.
            new Handler().post(pendingActions.get(requestCode, () -> {
            }));
        }
        // Removing the entry even on failure keeps a cancelled screen from leaving a stale action
        // for a later result with the same code.
        pendingActions.remove(requestCode);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == touchIdItem) {
            // In Pro mode the box just follows the new value; otherwise onboarding opens with code
            // 106 and the box stays as it was.
            if (AppSettings.getInstance().isProMode()) {
                touchIdItem.setChecked((Boolean) newValue);
            } else {
                OnboardingActivity.start((AppCompatActivity) context, 106);
            }
        }
        if (preference == pinCodeItem) {
            if ((Boolean) newValue) {
                // Switching from pattern to PIN takes two screens. A confirm screen runs under
                // 1013; on success its action queues 1004 and opens the set-code screen. When that
                // succeeds, the PIN box is checked, the pattern box is unchecked and the stored
                // pattern is deleted. A cancel at either step leaves everything unchanged.
                if (lockPatternItem.isChecked()) {
                    putPendingAction(1013, () -> {
                        putPendingAction(1004, () -> {
                            pinCodeItem.setChecked(true);
                            lockPatternItem.setChecked(false);
                            AppSettings.getInstance().getKeyStorage().remove("pin_screen_lock_code");
                            updatePinItems();
                        });

                        launchPinScreen("pin_screen_action_set_code", 1004);
                    });

                    Intent startNextActivity = new Intent(context, PinScreenActivity.class);
                    startNextActivity.setAction("pin_screen_action_confirm");
                    launcher.launch(startNextActivity, 1013);
                } else {
                    // With no pattern active, one set-code screen under 1004 is enough, and its
                    // success checks the PIN box.
                    putPendingAction(1004, () -> {
                        pinCodeItem.setChecked(true);
                        if (lockPatternItem.isChecked()) {
                            lockPatternItem.setChecked(false);
                        }
                        updatePinItems();
                    });
                    launchPinScreen("pin_screen_action_set_code", 1004);
                }
            } else {
                // Turning the PIN off first requires confirming it under 1006; only after success
                // is the stored PIN deleted and the box unchecked.
                putPendingAction(1006, () -> {
                    pinCodeItem.setChecked(false);
                    AppSettings.getInstance().getKeyStorage().remove("pin_screen_intent_code");
                    updatePinItems();
                });
                Intent startNextActivity = new Intent(context, PinScreenActivity.class);
                startNextActivity.setAction("pin_screen_action_confirm");
                launcher.launch(startNextActivity, 1006);
            }

            // Refreshes right away, while the checkbox still shows its old state, because the
            // actual switch happens later in the queued action.
            updatePinItems();
        }

        if (preference == lockPatternItem) {
            if (AppSettings.getInstance().isProMode()) {
                if ((Boolean) newValue) {
                    if (pinCodeItem.isChecked()) {
                        // Mirrors the PIN switch: confirm under 1016, then create a pattern under
                        // 1001, whose result stores the pattern before the action unchecks the PIN
                        // and deletes the stored code.
                        putPendingAction(1016, () -> {
                            putPendingAction(1001, () -> {
                                lockPatternItem.setChecked(true);
                                pinCodeItem.setChecked(false);
                                AppSettings.getInstance().getKeyStorage().remove("pin_screen_intent_code");
                                updatePinItems();
                            });

                            launchPinScreen("pin_screen_action_set_lock_pattern", 1001);
                        });
                        Intent startNextActivity = new Intent(context, PinScreenActivity.class);
                        startNextActivity.setAction("pin_screen_action_confirm");
                        launcher.launch(startNextActivity, 1016);
                    } else {
                        putPendingAction(1001, () -> {
                            lockPatternItem.setChecked(true);
                            pinCodeItem.setChecked(false);
                            updatePinItems();
                        });
                        launchPinScreen("pin_screen_action_set_lock_pattern", 1001);
                    }
                } else {
                    // Turning the pattern off requires a compare-pattern screen under 1003. Code
                    // 1003 is also used by the change-pattern click, and whichever Runnable was
                    // queued last decides what happens on success.
                    putPendingAction(1003, () -> {
                        lockPatternItem.setChecked(false);
                        AppSettings.getInstance().getKeyStorage().remove("pin_screen_lock_code");
                        updatePinItems();
                    });
                    Intent intent = new Intent(
                            LockPatternActivity.ACTION_COMPARE_PATTERN,
                            null,
                            context,
                            LockPatternActivity.class
                    );
                    intent.putExtra(themeIdKey, AppSettings.getInstance().getThemeId());
                    launcher.launch(intent, 1003);
                }

                updatePinItems();


            } else {
                // Outside Pro mode the box is forced back to unchecked and onboarding opens with
                // code 112.
                lockPatternItem.setChecked(false);
                OnboardingActivity.start((AppCompatActivity) context, 112);
            }
        }

        if (preference == pinTimerItem) {
            // The timer value is saved and set by hand, and the summary is rebuilt from the parsed
            // index; for example, choosing "10" shows the format filled with timeOptions[10].
            preferences
                    .edit()
                    .putString(preference.getKey(), (String) newValue)
                    .apply();
            ((ListPreference) preference).setValue((String) newValue);
            updatePinTimerSummary(Integer.valueOf((String) newValue));
        }

        if (preference == syncIdentitiesItem) {
            if (AppSettings.getInstance().isProMode()) {
                syncIdentitiesItem.setChecked((Boolean) newValue);

                // A new SASettings built from the context is pushed to the sync service on every
                // Pro-mode change. Enabling sync also calls markTableAsUpdateFailed on the SSH
                // config adapter.
                SASettings settings = new SASettings(context);
                AdapterRegistry.getInstance().getSyncServiceHelper().putSettings(settings);

                if ((Boolean) newValue) {
                    ContentValues values = new ContentValues();
                    values.put("status", 1);
                    AdapterRegistry.getInstance().getSshConfigDbAdapter().markTableAsUpdateFailed();
                }
            } else {
                OnboardingActivity.start((AppCompatActivity) context, 105);
            }
        }

        if (preference == sendGaItem) {
            // The box just takes the new value here; because the method returns false, the
            // framework does not store it separately.
            if ((Boolean) newValue) {
                sendGaItem.setChecked(true);

            } else {
                sendGaItem.setChecked(false);
            }
        }

        // Returning false stops the framework from applying newValue, so every checkbox change
        // above happens only through the explicit setChecked calls or the queued actions.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == changePinItem) {
            // For a PIN, the change screen runs under 1005 with nothing queued, so its result only
            // triggers updatePinItems.
            if (pinCodeItem.isChecked()) {
                launchPinScreen("pin_screen_action_change_code", 1005);

            } else if (lockPatternItem.isChecked()) {
                // For a pattern, the user first confirms on the PIN screen under 1003, and success
                // then opens pattern creation under 1002, whose result onActivityResult stores.
                putPendingAction(1003, () ->
                        launchPinScreen("pin_screen_action_set_lock_pattern", 1002)
                );
                Intent intent = new Intent(context, PinScreenActivity.class);
                intent.setAction("pin_screen_action_confirm");
                launcher.launch(intent, 1003);
            }
        }

        return false;
    }

    /**
     * Supplied by the host to start an activity for a result; the host has to send the result back
     * to onActivityResult with the same request code.
     */
    public interface IntentLauncher {
        void launch(Intent intent, int requestCode);
    }
}
