/*
 * Abstract session base that keeps a fixed session type and forwards connection lifecycle events
 * to an optional SessionStateListener. Subclasses implement connect, disconnect, isConnected and
 * getLogger, and call the notify helpers when their state changes.
 */
package session.core;

import app.terminal.core.session.base.type.SessionType;

/**
 * Base class for sessions; reports connection state changes to a listener.
 */
public abstract class BaseSession {

    protected SessionStateListener mOnSessionTransportStateChanged;

    private SessionType mSessionType;

    protected BaseSession(SessionType sessionType) {
        mSessionType = sessionType;
    }

    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;

    public SessionType getSessionType() {
        return mSessionType;
    }

    public abstract SessionLogger getLogger();

    public abstract boolean isConnected();

    /**
     * Each notify helper checks for null first, so a session with no listener reports nothing;
     * TerminalSession overrides all three to report to a different listener.
     */
    protected void notifyOnConnected() {
        if (mOnSessionTransportStateChanged != null) {
            mOnSessionTransportStateChanged.onConnected();
        }
    }

    protected void notifyOnDisconnected() {
        if (mOnSessionTransportStateChanged != null) {
            mOnSessionTransportStateChanged.onDisconnected();
        }
    }

    protected void notifyOnFail(Exception exception) {
        if (mOnSessionTransportStateChanged != null) {
            mOnSessionTransportStateChanged.onFail(exception);
        }
    }

    public interface SessionStateListener {
        void onConnected();
        void onDisconnected();
        void onFail(Exception cause);
    }
}
