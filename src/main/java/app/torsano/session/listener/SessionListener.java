/*
 * Session listener that also receives close, pause and resume events.
 */
package app.torsano.session.listener;

import session.core.BaseSession;

public interface SessionListener extends BaseSession.SessionStateListener {

    void onClosed();

    void onResume();

    void onPause();
}
