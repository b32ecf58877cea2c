/*
 * Maps seek bar progress to a font size and updates the size label and the preview text. The size
 * is recorded on the editor only when it differs from the saved one.
 */
package com.server.auditor.ssh.client.appearance;

import android.widget.SeekBar;
import android.widget.TextView;

class FontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    FontSizeSeekBarListener(FontSettingsDialog editor, TextView sizeLabel) {
        this.editor = editor;
        this.sizeLabel = sizeLabel;
    }

    final FontSettingsDialog editor;
    final TextView sizeLabel;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // the seek bar starts at zero while the smallest font size is 2
        int fontSize = progress + 2;
        // Example: progress 10 gives size 12; if savedFontSize is 12, selectedFontSize becomes
        // null and the default button is disabled.
        if (fontSize == editor.savedFontSize) {
            editor.selectedFontSize = null;
            editor.defaultFontButton.setEnabled(false);
        } else {
            editor.selectedFontSize = fontSize;
            editor.defaultFontButton.setEnabled(true);
        }
        sizeLabel.setText(String.valueOf(fontSize));
        // setTextSize with a single argument takes the value in scaled pixels.
        editor.terminalPreview.setTextSize(fontSize);
        editor.terminalPreview.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
