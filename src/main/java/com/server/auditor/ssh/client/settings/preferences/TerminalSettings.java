/*
 * Builds the terminal category of the settings screen and handles its edits. initPreferences looks
 * up each preference, derives its summary from stored values and registers this object as
 * listener. onPreferenceChange stores and shows new values itself because it returns false.
 * onPreferenceClick opens EditNumberDialog or the bell dialog, or swaps the font dialog or
 * ShortcutsFragment into content_frame through the fragment manager. The bell and font callbacks
 * keep a reference back to this object, and the font callback calls syncSettings after saving.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import c.c.terminal.ScreenStates;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.shortcuts.ShortcutsFragment;
import com.server.auditor.ssh.client.appearance.FontSettingsDialog;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreference;
import com.server.auditor.ssh.client.settings.EditNumberDialog;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.utils.dialog.BellSettingsDialog;

import java.util.Arrays;
import java.util.List;

public class TerminalSettings extends BaseSettingsPreference
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Used for the fragment transactions that show the font dialog and the shortcuts screen.
     */
    private final FragmentManager fragmentManager;

    private ListPreference emulationTypePref;
    private ListPreference hotkeysPref;
    private ListPreference cursorSpeedPref;
    private Preference backBufferSizePref;
    private Preference shortcutsPref;
    /**
     * The bell and font entries act only as clickable rows that open their dialogs.
     */
    private PreferenceScreen bellSettingsPref;
    private PreferenceScreen fontSettingsPref;
    private CheckBoxPreference pinchToZoomPref;
    private CheckBoxPreference autocompletePref;
    private CheckBoxPreference preventSleepPref;

    public TerminalSettings(Context context, FragmentManager fragmentManager, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
        this.fragmentManager = fragmentManager;
    }

    private void initBackBufferSize() {
        backBufferSizePref = findPreferenceByResId(R.string.settings_key_back_buffer_size);
        // The default of 1000 lines matches the EditNumberDialog default in onPreferenceClick.
        backBufferSizePref.setSummary(String.format(context.getString(
                R.string.settings_summary_format_lines), preferences.getString("sizeBackBuffer", "1000")));
        backBufferSizePref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
    }

    private void initBellSettings() {
        // All three flags default to true, so a fresh install shows the vibration-and-sound
        // summary. The summary choice below mirrors BellSettingsCallback.onSettingsChanged, and
        // the two must change together.
        boolean enabled = preferences.getBoolean("bell_settings",true);
        boolean vibration = preferences.getBoolean("bell_vibration", true);
        boolean sound = preferences.getBoolean("bell_sound", true);

        bellSettingsPref = (PreferenceScreen) findPreferenceByResId(R.string.settings_key_bell_settings);

        if (enabled) {
            if (vibration & sound) {
                bellSettingsPref.setSummary(R.string.settings_bell_vibration_and_sound);
            }
            else {
                if (vibration) {
                    bellSettingsPref.setSummary(R.string.settings_bell_vibration);
                }
                else if(sound) {
                    bellSettingsPref.setSummary(R.string.settings_bell_sound);
                }
                else {
                    bellSettingsPref.setSummary(R.string.settings_bell_none);
                }
            }
        }
        else {
            bellSettingsPref.setSummary(R.string.settings_bell_disabled);
        }

        bellSettingsPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
    }

    private void initCursorSpeed() {
        cursorSpeedPref = (ListPreference)findPreferenceByResId(R.string.settings_key_cursor_speed);

        // Map the stored speed value to its label; the third label is the fallback
        String cursorSpeed = preferences.getString(cursorSpeedPref.getKey(), "100");
        // speeds and the timing value array are parallel: the label at index i describes the value
        // at index i. For example, if the stored string equals values[1], the summary becomes
        // speeds[1]; if it matches nothing, speeds[2] is used, so speeds needs at least three
        // entries.
        String[] speeds = context.getResources().getStringArray(R.array.cursor_speed);
        String[] values = context.getResources().getStringArray(R.array.additional_arrow_keys_cursor_speed_time_array);
        String s_speed = speeds[2];
        for(int i = 0; i < values.length; i++){
            if(values[i].equals(cursorSpeed)){
                s_speed = speeds[i];
                break;
            }
        }

        cursorSpeedPref.setSummary(s_speed);
        cursorSpeedPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener)this);
    }

    private void initEmulationType() {
        emulationTypePref = (ListPreference)findPreferenceByResId(R.string.settings_key_emulation_type);
        // The summary shows the stored value itself, or xterm-256color if none, rather than a list
        // label.
        emulationTypePref.setSummary(preferences.getString(
                context.getString(R.string.settings_key_emulation_type),
                "xterm-256color"));
        emulationTypePref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener)this);
    }

    private void initAutocomplete() {
        autocompletePref = (CheckBoxPreference)findPreferenceByResId(R.string.settings_key_enable_ac_for_new_connection);
        autocompletePref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);

        // Outside pro mode the option is drawn greyed, gets an upgrade note as its summary and is
        // forced unchecked, whatever is stored.
        if (!AppSettings.getInstance().isProMode()) {
            String preferenceTitle = context.getString(R.string.enable_autocomplete_on_each_connect_title);
            SpannableString spannableString = new SpannableString(preferenceTitle);
            spannableString.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.gray)), 0, spannableString.length(), 0);
            autocompletePref.setTitle(spannableString);

            String title = context.getString(R.string.settings_upgrade_to_pro);
            SpannableString spannableStringTitle = new SpannableString(title);
            spannableStringTitle.setSpan(new UnderlineSpan(), 0, 18, 0);
            spannableStringTitle.setSpan(new StyleSpan(Typeface.ITALIC), 0, title.length(), 0);
            spannableStringTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, title.length(), 0);
            autocompletePref.setSummary(spannableStringTitle);

            autocompletePref.setChecked(false);
        } else {
            // Pro users see the autocompleteEnable flag, which is true when unset.
            boolean enable = preferences.getBoolean("autocompleteEnable", true);
            autocompletePref.setChecked(enable);
        }
    }

    private void initFontSettings() {
        String style = preferences.getString("color_scheme_settings", ScreenStates.getDefaultColorScheme());
        String fontSize = preferences.getString("fontSize", "8");
        // The summary reads scheme/size/font name. With nothing stored that is the default scheme,
        // 8, and the name listed for the default font file.
        String fontValue = preferences.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        String fontName = resolveFontName(fontValue);

        fontSettingsPref = (PreferenceScreen) findPreferenceByResId(R.string.settings_key_font_settings);
        fontSettingsPref.setSummary(String.format("%s/%s/%s", style, fontSize, fontName));
        fontSettingsPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
    }

    private void initHotkeys() {
        hotkeysPref = (ListPreference) findPreferenceByResId(R.string.settings_key_hotkeys_settings);

        String settingsKey = context.getString(R.string.settings_key_hotkeys_settings);
        String defaultValue = context.getString(R.string.settings_hotkeys_default_value);
        String valueItem = preferences.getString(settingsKey, defaultValue);

        String[] hotkey_settings_value_dictionary = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
        String[] hotkey_settings_items_dictionary = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);
        // The stored value must be in the value array. Otherwise indexOf returns -1 and indexing
        // the label array with it throws. The label at the same index becomes the summary.
        int indexOfValueInSettingValueArray = Arrays.asList(hotkey_settings_value_dictionary).indexOf(valueItem);
        String valueItemRepresentation = hotkey_settings_items_dictionary[indexOfValueInSettingValueArray];

        hotkeysPref.setSummary(valueItemRepresentation);
        hotkeysPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
    }

    private void initPinchToZoom() {
        pinchToZoomPref = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_pinch_to_zoom);
        pinchToZoomPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
    }

    private void initPreventSleep() {
        preventSleepPref = (CheckBoxPreference) findPreferenceByResId(R.string.settings_key_prevent_sleep);
        preventSleepPref.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
    }

    final void syncSettings() {
        // Builds an SASettings from the context and hands it to the sync service helper.
        // FontSettingsCallback calls it after a font save; the bell callback does not.
        SASettings settings = new SASettings(context);
        AdapterRegistry.getInstance().getSyncServiceHelper().putSettings(settings);
    }

    private void initShortcuts(){
        shortcutsPref = findPreferenceByResId(R.string.shortcuts_title);
        shortcutsPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
    }

    @Override
    public void initPreferences() {
        initFontSettings();
        initEmulationType();
        initHotkeys();
        initShortcuts();
        initBackBufferSize();
        initBellSettings();
        initPinchToZoom();
        initAutocomplete();
        initCursorSpeed();
        initPreventSleep();
    }

    private void showBellDialog(final Preference preference) {
        // A new callback is made for each dialog and holds the clicked preference, so its summary
        // can be rewritten.
        BellSettingsCallback callback = new BellSettingsCallback(this, preference);
        BellSettingsDialog dialog = new com.server.auditor.ssh.client.utils.dialog.BellSettingsDialog(context);
        dialog.setListener(callback);
        dialog.createDialog().show();
    }

    private void showFontDialog(Preference preference) {
        FontSettingsCallback callback = new FontSettingsCallback(this, preference);
        FontSettingsDialog dialog = FontSettingsDialog.newInstance(true);
        dialog.setOnSaveListener(callback);

        // The dialog is shown as a fragment that replaces content_frame. Adding it to the back
        // stack lets Back return to the settings list.
        FragmentTransaction tc = fragmentManager.beginTransaction();
        tc.replace(R.id.content_frame, dialog);
        tc.addToBackStack((String) null);
        tc.commit();
    }

    private String resolveFontName(String fontValue) {
        List<String> names = Arrays.asList(context.getResources().getStringArray(R.array.FontArray));
        List<String> values = Arrays.asList(context.getResources().getStringArray(R.array.FontValues));

        // FontArray and FontValues are parallel: the name at the index of fontValue in the values
        // is returned. A value missing from FontValues gives index -1, and get throws.
        String fontName = names.get(values.indexOf(fontValue));

        return fontName;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(preference == emulationTypePref) {
            // Persists the value, then calls setValue so the list's selected entry matches,
            // because returning false stops the framework from doing either.
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();

            ((ListPreference) preference).setValue((String) newValue);
            emulationTypePref.setSummary((String) newValue);
        } else if (preference == hotkeysPref) {
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();

            ((ListPreference) preference).setValue((String) newValue);

            String[] hotkey_settings_value_dictionary = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
            String[] hotkey_settings_items_dictionary = context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);
            // Uses the same parallel-array lookup as initHotkeys, applied to the new value.
            int indexOfValueInSettingValueArray = Arrays.asList(hotkey_settings_value_dictionary).indexOf(newValue);
            String valueItemRepresentation = hotkey_settings_items_dictionary[indexOfValueInSettingValueArray];

            hotkeysPref.setSummary(valueItemRepresentation);

        } else if (preference == backBufferSizePref) {
            // Stores the value within 50 to 10000 lines, the same range passed to the dialog in
            // onPreferenceClick.
            saveIntInRange(backBufferSizePref, newValue, 50, 10000, R.string.settings_summary_format_lines);
        } else if (preference == pinchToZoomPref) {
            // Checkbox changes are applied by hand for the same reason as the list branches.
            boolean pinchToZoom = (boolean) newValue;
            pinchToZoomPref.setChecked(pinchToZoom);
        } else if (preference == cursorSpeedPref) {
            preferences.edit().putString(preference.getKey(), (String) newValue).apply();
            // Reading back right after apply returns the new value, since apply updates the
            // in-memory map at once. The label lookup then repeats the one in initCursorSpeed,
            // with speeds[2] as fallback.
            String cursorSpeed = preferences.getString(cursorSpeedPref.getKey(), "100");
            String[] speeds = context.getResources().getStringArray(R.array.cursor_speed);
            String[] values = context.getResources().getStringArray(R.array.additional_arrow_keys_cursor_speed_time_array);
            String s_speed = speeds[2];
            for(int i = 0; i < values.length; i++){
                if(values[i].equals(cursorSpeed)){
                    s_speed = speeds[i];
                    break;
                }
            }
            ((ListPreference) preference).setValue((String) newValue);
            cursorSpeedPref.setSummary(s_speed);
        } else if (preference == preventSleepPref) {
            preventSleepPref.setChecked((Boolean)newValue);
        } else if (preference == autocompletePref) {
            // Only pro users can toggle it. Others get OnboardingActivity started with request
            // code 111, and the checkbox stays as it was.
            if (AppSettings.getInstance().isProMode()) {
                autocompletePref.setChecked((boolean) newValue);
                preferences.edit().putBoolean("autocompleteEnable", (boolean) newValue).apply();
            } else {
                OnboardingActivity.start((AppCompatActivity) context, 111);
            }
        }

        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == fontSettingsPref) {
            showFontDialog(preference);
        } else if (preference == backBufferSizePref) {
            EditNumberDialog dialog = new EditNumberDialog(
                    context,
                    preference,
                    R.string.settings_lines,
                    50,
                    10000,
                    1000);
            dialog.setChangeListener(this);
            dialog.show();
        } else if (preference == bellSettingsPref) {
            showBellDialog(preference);
        } else if (preference == shortcutsPref) {
            // A new ShortcutsFragment replaces content_frame and goes on the back stack, like the
            // font dialog.
            ShortcutsFragment shortcutsFragment = new ShortcutsFragment();
            FragmentTransaction tc = fragmentManager.beginTransaction();
            tc.replace(R.id.content_frame, shortcutsFragment);
            tc.addToBackStack((String) null);
            tc.commit();
        }

        return false;
    }
}
