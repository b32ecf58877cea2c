/*
 * Runnable that tells the session's state listener, if one is set, that it connected.
 */
package terminal.session.events;

class ConnectNotifier implements Runnable {

    final SessionBase session;

    ConnectNotifier(SessionBase session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (session.mOnSessionStateChanged != null) {
            session.mOnSessionStateChanged.onConnect();
        }
    }
}
