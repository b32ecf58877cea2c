/*
 * Runnable that hands the stored error to the session's state listener, if one is set, as a
 * failure.
 */
package terminal.session.events;

class FailedNotifier implements Runnable {
    final SessionBase session;
    final Exception error;

    FailedNotifier(SessionBase session, Exception error) {
        this.session = session;
        this.error = error;
    }

    @Override
    public void run() {
        if (session.mOnSessionStateChanged != null) {
            session.mOnSessionStateChanged.onFailed(error);
        }
    }
}
