/*
 * Forwards a charset chosen in the picker to CharsetEditorLayout.setCharset, passing false and
 * null for its other two arguments.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.appearance.IdentityPickerFragment;

class CharsetCallback implements IdentityPickerFragment.PickListener<String> {

    final CharsetEditorLayout layout;

    CharsetCallback(CharsetEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemPicked(final String charset) {
        layout.setCharset(charset, false, null);
    }
}
