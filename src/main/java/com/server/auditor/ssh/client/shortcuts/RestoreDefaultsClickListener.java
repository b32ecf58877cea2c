/*
 * Dialog button listener that calls the fragment's restoreDefaults for whichever button it is
 * attached to, ignoring the button index.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.content.DialogInterface;

class RestoreDefaultsClickListener implements DialogInterface.OnClickListener {

    final ShortcutsFragment fragment;

    RestoreDefaultsClickListener(ShortcutsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.restoreDefaults();
    }
}
