/*
 * Repositions the completion popup on each global layout of the terminal view it is registered on,
 * but only while the popup window is showing.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import android.view.ViewTreeObserver;

class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CompletionPopup popup;

    PopupLayoutListener(CompletionPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        if (popup.popup != null && popup.popup.isShowing())
            popup.updatePosition();
    }
}
