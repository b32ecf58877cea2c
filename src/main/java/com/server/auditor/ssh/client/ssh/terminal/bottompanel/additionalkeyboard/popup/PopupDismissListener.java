/*
 * When a popup closes, this calls release on the key it was last shown from with showAt. A popup
 * never shown that way has no key, so nothing is released.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.widget.PopupWindow;

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final AdditionalKeyboardPopup popup;

    PopupDismissListener(AdditionalKeyboardPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        KeyTextView keyView = this.popup.keyView;
        if (keyView != null) {
            keyView.release();
        }
    }
}
