/*
 * Updates the font settings preview when a color scheme is chosen in a spinner and records the
 * choice on the editor, leaving null when it matches the saved scheme.
 */
package com.server.auditor.ssh.client.appearance;

import android.view.View;
import android.widget.AdapterView;

import c.c.terminal.ColorScheme;
import c.c.terminal.ScreenStates;

class ColorSchemeSelectedListener implements AdapterView.OnItemSelectedListener {

    ColorSchemeSelectedListener(FontSettingsDialog editor) {
        this.editor = editor;
    }

    final FontSettingsDialog editor;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions map one-to-one to ScreenStates.colorSchemeNames, so the spinner must list the
        // schemes in that same order.
        String colorScheme = ScreenStates.colorSchemeNames.get((int) position);
        ColorScheme scheme = ScreenStates.getColorScheme(colorScheme);
        editor.terminalPreview.setTextColor(scheme.getTextColor(false));
        editor.terminalPreview.setBackgroundColor(scheme.getBackgroundColor());
        editor.selectedColorScheme = colorScheme;
        // Picking the saved scheme stores null and disables the default button, so only a real
        // change is kept.
        if (editor.selectedColorScheme.equals(editor.savedColorScheme)) {
            editor.selectedColorScheme = null;
            editor.defaultColorButton.setEnabled(false);
        } else {
            editor.defaultColorButton.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
