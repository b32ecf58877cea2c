/*
 * Reacts to a font chosen in a spinner by storing its name and asset file on the editor and
 * showing that typeface in the terminal preview.
 */
package com.server.auditor.ssh.client.appearance;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class FontSelectedListener implements AdapterView.OnItemSelectedListener {

    FontSelectedListener(FontSettingsDialog editor, List fontFiles, List fontNames) {
        this.editor = editor;
        this.fontFiles = fontFiles;
        this.fontNames = fontNames;
    }


    final FontSettingsDialog editor;
    final List fontFiles;
    final List fontNames;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both lists are read at the same position, so they must be parallel and at least as long
        // as the spinner's list of entries.
        String fontFile = (String) fontFiles.get((int) position);
        String fontName = (String) fontNames.get((int) position);
        // The choice is stored before the asset is loaded, so it is recorded even when no typeface
        // comes back.
        editor.selectedFont = new FontSettingsDialog.FontPair(fontName, fontFile);
        Typeface tf = Typeface.createFromAsset(editor.getActivity().getAssets(), fontFile);
        if (tf != null) {
            editor.terminalPreview.setTypeface(tf);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
