/*
 * Shows the label for each seek bar position as the bar moves, and saves the final position as an
 * integer preference under the host's maxSizeKey when the user releases it.
 */
package com.server.auditor.ssh.client.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import com.server.auditor.ssh.client.app.AppPreferences;

    class SeekBarPreferenceListener implements SeekBar.OnSeekBarChangeListener {
        final SftpDialogHelper host;
        final AppPreferences preferences;
        final TextView valueView;
        final String[] values;

        SeekBarPreferenceListener(SftpDialogHelper host, AppPreferences preferences, TextView valueView, String[] values) {
            this.host = host;
            this.preferences = preferences;
            this.valueView = valueView;
            this.values = values;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress indexes values directly, so the array needs an entry for every position
            // from 0 to the bar's maximum.
            this.valueView.setText(this.values[progress]);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // commit() writes synchronously, unlike apply(). Only the released position is stored,
            // not each step along the way.
            this.preferences.edit().putInt(this.host.maxSizeKey, seekBar.getProgress()).commit();
        }
    }
