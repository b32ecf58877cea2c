/*
 * Re-measures the keyboard cover popup after each layout pass of the view tree it is registered
 * on, so its height follows the soft keyboard.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyboardCoverPopup popup;

    KeyboardLayoutListener(KeyboardCoverPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        this.popup.adjustForKeyboard();
    }
}
