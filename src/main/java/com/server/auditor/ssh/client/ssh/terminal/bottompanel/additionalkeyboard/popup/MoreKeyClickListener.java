/*
 * Handles a click on one key of the more keys popup: it closes the popup first, then reports the
 * key's list position to the selection listener if one is set.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.view.View;

class MoreKeyClickListener implements View.OnClickListener {
    final MoreKeysPopup.MoreKeysAdapter adapter;
    final int position;

    MoreKeyClickListener(MoreKeysPopup.MoreKeysAdapter adapter, int keyPosition) {
        this.adapter = adapter;
        this.position = keyPosition;
    }

    @Override
    public void onClick(View view) {
        this.adapter.popup.dismiss();
        if (this.adapter.popup.listener != null) {
            this.adapter.popup.listener.onKeySelected(this.position);
        }
    }
}
