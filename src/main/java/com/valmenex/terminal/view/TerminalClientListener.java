/*
 * Forwards terminal render callbacks to the TerminalView. A refresh sends the ready notification
 * and a clear forces a full invalidate. A cursor-move callback is passed on as a size change with
 * the same column and row counts.
 */
package com.valmenex.terminal.view;

import app.terminal.render.TerminalCallbacks;

class TerminalClientListener implements TerminalCallbacks {

    final TerminalView terminalView;

    TerminalClientListener(TerminalView terminalView) {
        this.terminalView = terminalView;
    }

    @Override
    public void onRefresh() {
        terminalView.notifyListenerReady();
    }

    @Override
    public void onClear() {
        terminalView.invalidateView(true);
    }

    @Override
    public void onCursorMove(int columns, int rows) {
        terminalView.notifySizeChanged(columns, rows);
    }
}
