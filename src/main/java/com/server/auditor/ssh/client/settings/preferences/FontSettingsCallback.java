/*
 * Applies the result of FontSettingsDialog. It merges the chosen size and colour scheme with the
 * stored values, saves them with the font file value, refreshes the summary and pushes settings to
 * sync through TerminalSettings.syncSettings.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.text.TextUtils;

import androidx.preference.Preference;

import c.c.terminal.ScreenStates;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.appearance.FontSettingsDialog;

class FontSettingsCallback implements FontSettingsDialog.OnSaveListener {

    final Preference preference;
    final TerminalSettings terminalSettings;

    FontSettingsCallback(TerminalSettings terminalSettings, Preference preference) {
        this.terminalSettings = terminalSettings;
        this.preference = preference;
    }

    @Override
    public void onSave(Integer fontSize, String style, FontSettingsDialog.FontPair font) {
        String fontSizeValue = preference.getSharedPreferences().getString("fontSize", "8");
        String styleValue = terminalSettings.preferences.getString("color_scheme_settings",
                ScreenStates.getDefaultColorScheme());

        // A null size or an empty style means keep the stored one. For example, fontSize null with
        // a stored "8" leaves "8" in both the saved value and the summary.
        if (fontSize != null) {
            fontSizeValue = Integer.toString(fontSize);
        }

        if (!TextUtils.isEmpty(style)) {
            styleValue = style;
        }

        // font is dereferenced without a check, so the dialog must pass a non-null FontPair.
        AppSettings.getInstance().getPreferences().edit()
                .putString(preference.getKey(), styleValue)
                .putString("fontSize", fontSizeValue)
                .putString("fontTerminal", font.fontValue)
                .apply();

        preference.setSummary(String.format("%s/%s/%s", styleValue, fontSizeValue, font.fontName));
        terminalSettings.syncSettings();
    }
}
