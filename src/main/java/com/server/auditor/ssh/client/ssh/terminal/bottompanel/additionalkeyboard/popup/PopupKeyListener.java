/*
 * Handles keys on a popup's content view. The back key, code 4, closes the popup, and every event,
 * the back key included, is passed on to the terminal view if one is set. Every event is consumed.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
    final AdditionalKeyboardPopup popup;

    PopupKeyListener(AdditionalKeyboardPopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            this.popup.dismiss();
        }
        if (this.popup.terminalView != null) {
            this.popup.terminalView.dispatchKeyEvent(keyEvent);
            return true;
        }
        return true;
    }
}
