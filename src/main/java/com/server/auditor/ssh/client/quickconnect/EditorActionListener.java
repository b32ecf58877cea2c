/*
 * Lets Enter or the keyboard's Done action start a session from the currently parsed URI, the same
 * path the connect button takes.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final QuickConnectFragment fragment;
    EditorActionListener(QuickConnectFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE)
                && fragment.parsedUri != null) {
            fragment.startSession(fragment.buildConnection(fragment.parsedUri));
            // Returns false once a session was started and true for every other action, including
            // Enter while the input does not parse.
            return false;
        }
        return true;
    }
}
