/*
 * Relays selection callbacks to the owning TerminalView. A cursor move becomes a key press with
 * the last flag false. Cancelling leaves copy mode, redraws the whole view and tells the status
 * listener if one is set. Paste-mode changes are ignored.
 */
package com.valmenex.terminal.view;

import app.selection.SelectionCallback;

class CopyModeListener implements SelectionCallback {

    final TerminalView terminalView;

    CopyModeListener(TerminalView terminalView) {
        this.terminalView = terminalView;
    }

    @Override
    public void onCursorMove(int keyCode, boolean meta) {
        terminalView.sendKey(keyCode, meta, false);
    }

    @Override
    public void onCancel() {
        terminalView.setCopyMode(false);
        terminalView.invalidateView(true);
        if (terminalView.statusListener != null) {
            terminalView.statusListener.onCopyModeStopped(terminalView);
        }
    }

    @Override
    public void onPasteModeChanged(boolean isActive) { }
}
