/*
 * Runnable that tells the session's state listener, if one is set, that metadata changed.
 */
package terminal.session.events;

class MetadataNotifier implements Runnable {
    final SessionBase session;

    MetadataNotifier(SessionBase session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (session.mOnSessionStateChanged != null) {
            session.mOnSessionStateChanged.onMetadataUpdate();
        }
    }
}
