/*
 * Relays every hostname edit to the editor's ChainStateListener, passing whether the text is a
 * valid SSH host and the text itself, or an empty string when invalid.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class HostnameTextWatcher extends SimpleTextWatcher {

    final HostnameEditorLayout editor;

    HostnameTextWatcher(final HostnameEditorLayout editor) {
        this.editor = editor;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editor.chainStateListener.onChainStateChanged(editor.isValidHostname(),
                editor.isValidHostname() ? String.valueOf(s) : "");
    }
}
