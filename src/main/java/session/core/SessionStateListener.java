/*
 * Six callbacks with no return value; only onFailed carries a cause, as an Exception.
 */
package session.core;

/**
 * Receives a session's state changes on the thread that connected it.
 */
public interface SessionStateListener {
    void onConnect();

    void onDisconnect();

    void onFailed(Exception e);

    void onMetadataUpdate();

    void onPause();

    void onResume();
}
