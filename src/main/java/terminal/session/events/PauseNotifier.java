/*
 * Runnable that tells the session's state listener, if one is set, that it paused.
 */
package terminal.session.events;

class PauseNotifier implements Runnable {
    final SessionBase session;

    PauseNotifier(SessionBase session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (session.mOnSessionStateChanged != null) {
            session.mOnSessionStateChanged.onPause();
        }
    }
}
