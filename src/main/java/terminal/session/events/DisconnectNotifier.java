/*
 * Runnable that tells the session's state listener, if one is set, that it disconnected.
 */
package terminal.session.events;

class DisconnectNotifier implements Runnable {
    final SessionBase session;

    DisconnectNotifier(SessionBase session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (session.mOnSessionStateChanged != null) {
            session.mOnSessionStateChanged.onDisconnect();
        }
    }
}
