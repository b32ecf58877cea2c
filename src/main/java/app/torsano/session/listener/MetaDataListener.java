/*
 * Session listener that is also told when session metadata becomes available.
 */
package app.torsano.session.listener;

import session.core.BaseSession;

public interface MetaDataListener extends BaseSession.SessionStateListener {
    void onMetaData();
}
