/*
 * Applies a saved dialog result: stores size and scheme on the editor's properties, then refreshes
 * the title with no group, which hides the inherited label.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.appearance.FontSettingsDialog;

class FontSettingsCallback implements FontSettingsDialog.OnSaveListener {

    final FontEditorLayout editor;

    FontSettingsCallback(FontEditorLayout editor) {
        this.editor = editor;
    }

    @Override
    public void onSave(Integer fontSize, String colorScheme, FontSettingsDialog.FontPair fontPair) {
        editor.properties.setFontSize(fontSize);
        editor.properties.setColorScheme(colorScheme);
        editor.setFontSizeAndColor(colorScheme, false, null);
    }
}
