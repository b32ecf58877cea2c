/*
 * After each edit of a watched field, copies the fields' text into the editor's identity, then
 * gives the updated identity to the editor's listener, if one is set.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

/**
 * Takes typed username and password into the editor's identity and tells its listener.
 */
class IdentityFieldsWatcher extends SimpleTextWatcher {

    final IdentityEditorLayout editor;

    IdentityFieldsWatcher(IdentityEditorLayout editor) {
        this.editor = editor;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs before the listener call, so getIdentity already holds the new text.
        editor.updateIdentityFromFields();
        if (editor.identityChangedListener != null) {
            editor.identityChangedListener.onIdentityChanged(editor.getIdentity());
        }
    }
}
