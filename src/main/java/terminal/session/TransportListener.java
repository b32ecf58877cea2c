/*
 * Turns transport state events into session notifications. On connect, it first sends the initial
 * size, then starts the looper and parser threads, and finally notifies the session listener.
 */
package terminal.session;

import app.torsano.session.listener.SessionListener;

class TransportListener implements SessionListener {
    final TerminalSession terminal;

    TransportListener(TerminalSession terminal) {
        this.terminal = terminal;
    }

    @Override
    public void onClosed() {
        terminal.notifyOnMetadataUpdate();
    }

    @Override
    public void onConnected() {
        this.terminal.onConnectProcessingSuccessful();
        // A thread can be started only once, so the NEW checks keep a repeated onConnected from
        // throwing IllegalThreadStateException.
        if (this.terminal.looperThread.getState() == Thread.State.NEW) {
            this.terminal.looperThread.start();
        }
        if (this.terminal.parserThread.getState() == Thread.State.NEW) {
            this.terminal.parserThread.start();
        }
        this.terminal.notifyOnConnect();
    }

    @Override
    public void onDisconnected() {
        this.terminal.notifyOnDisconnect();
    }

    @Override
    public void onFail(Exception e) {
        terminal.getSessionLogger().appendInfo(e.getMessage());
        this.terminal.notifyFailed(e);
    }

    @Override
    public void onPause() {
        this.terminal.notifyOnPause();
    }

    @Override
    public void onResume() {
        this.terminal.notifyOnResume();
    }
}
