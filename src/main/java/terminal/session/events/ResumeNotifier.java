/*
 * Runnable that tells the session's state listener, if one is set, that it resumed.
 */
package terminal.session.events;

class ResumeNotifier implements Runnable {
    final SessionBase session;

    ResumeNotifier(SessionBase session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (session.mOnSessionStateChanged != null) {
            session.mOnSessionStateChanged.onResume();
        }
    }
}
