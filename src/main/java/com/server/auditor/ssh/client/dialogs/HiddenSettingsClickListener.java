/*
 * On a dialog click, saves the states of two check boxes to the app preferences under
 * show_hidden_settings and more_info_for_files and notifies the OK listener, but only when at
 * least one box differs from its stored value.
 */
package com.server.auditor.ssh.client.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.server.auditor.ssh.client.app.AppPreferences;

class HiddenSettingsClickListener implements DialogInterface.OnClickListener {
    final SftpDialogHelper host;
    final AppPreferences preferences;
    final CheckBox hiddenCheck;
    final CheckBox infoCheck;
    final DialogInterface.OnClickListener okListener;

    HiddenSettingsClickListener(SftpDialogHelper host, AppPreferences preferences, CheckBox hiddenCheck, CheckBox infoCheck, DialogInterface.OnClickListener okListener) {
        this.host = host;
        this.preferences = preferences;
        this.hiddenCheck = hiddenCheck;
        this.infoCheck = infoCheck;
        this.okListener = okListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Missing keys count as true, so with nothing saved yet and both boxes checked the state
        // is unchanged, and nothing is written or reported.
        if (this.preferences.getBoolean("show_hidden_settings", true) != this.hiddenCheck.isChecked() || this.preferences.getBoolean("more_info_for_files", true) != this.infoCheck.isChecked()) {
            this.preferences.edit().putBoolean("show_hidden_settings", this.hiddenCheck.isChecked()).putBoolean("more_info_for_files", this.infoCheck.isChecked()).apply();
            // okListener gets the original dialog and button index, and it is not called at all
            // when nothing changed.
            this.okListener.onClick(dialogInterface, i);
        }
    }
}
