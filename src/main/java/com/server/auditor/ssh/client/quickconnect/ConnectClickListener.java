/*
 * Starts a session on a button click from the URI last parsed from the input field; a click while
 * no parse has succeeded does nothing.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
    final QuickConnectFragment fragment;
    ConnectClickListener(QuickConnectFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        if (fragment.parsedUri != null) {
            fragment.startSession(fragment.buildConnection(fragment.parsedUri));
        }
    }
}
