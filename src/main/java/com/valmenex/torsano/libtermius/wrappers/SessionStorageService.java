/*
 * An Android Service that itself holds the terminal holders, exec sessions and snippet results. It
 * forwards SFTP, port-forwarding, host-chain and terminal work to the helpers held by
 * SessionManager. Screens bind through SessionStorageServiceBinder. Each bind cancels a pending
 * stop, and each unbind schedules mStopRunnable on the main thread, which stops the service only
 * if no terminal, exec, SFTP or port-forwarding session is left. onCreate builds the info
 * controller and notification helper that later calls use, and onDestroy cancels the pending stop
 * and clears SessionManager's binder.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.torsano.libtermius.SshAgentStorage;
import com.valmenex.torsano.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession;
import com.server.auditor.ssh.client.data.storage.SessionRepository;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sessions.data.SnippetExecutionResult;
import com.server.auditor.ssh.client.sessions.storage.notifications.SessionNotificationHelper;
import com.server.auditor.ssh.client.terminal.config.ConnectionSettings;
import com.server.auditor.ssh.client.terminal.config.TerminalConfig;
import com.server.auditor.ssh.client.ui.SessionEventListener;
import com.server.auditor.ssh.client.ui.terminal.TerminalConnectionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.core.Logger;
import terminal.session.TerminalSession;

/**
 * Keeps every open session (terminal, exec, SFTP, port forwarding) for as long as the app runs,
 * whether or not a screen is bound. SessionManager is its front; the session helpers do the work.
 * With no session left after the last unbind it stops itself a little later.
 */
public class SessionStorageService extends Service implements SessionRepository {
    /**
     * Five seconds pass between the last unbind and the emptiness check.
     */
    private static final long STOP_DELAY_MS = 5000;

    /**
     * Keyed by int session id; a holder can be allocated before its TerminalSession exists.
     */
    public final SparseArray<TerminalConnectionHolder> mTerminalSessions = new SparseArray<>();
    /**
     * Filled through saveExecSession and counted by the stop check.
     */
    public final SparseArray<ExecSession> execSessions = new SparseArray<>();
    /**
     * Not part of the stop check, so stored snippet results never keep the service alive.
     */
    private final SparseArray<SnippetExecutionResult> mSnippetExecutionResults = new SparseArray<>();
    public LibTorsanoInfoActivityController mInfoActivityController;
    public SessionNotificationHelper mNotificationHelper;
    private final SshAgentStorage mSshAgentStorage = new SshAgentStorage();
    private final SessionStorageServiceBinder mBinder = new SessionStorageServiceBinder();
    /**
     * Bound to the main looper, so the stop check runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-checks all four kinds of session when it runs, so a session opened during the
            // delay keeps the service running.
            if (mTerminalSessions.size() == 0 && execSessions.size() == 0
                    && getSftpSessionIds().isEmpty() && getPFRulesIds().isEmpty()) {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mInfoActivityController = new LibTorsanoInfoActivityController(this);
        mNotificationHelper = new SessionNotificationHelper(this);
        // The session notification is on unless the notification setting was turned off.
        if (com.server.auditor.ssh.client.app.AppSettings.getInstance().getPreferences()
                .getBoolean(getString(com.server.auditor.ssh.client.R.string.settings_key_notification), true)) {
            mNotificationHelper.openNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind that arrives within the delay cancels the scheduled stop.
        cancelPendingStop();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mHandler.postDelayed(mStopRunnable, STOP_DELAY_MS);
        // Returning false tells the system not to call onRebind.
        return false;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mStopRunnable);
        // Clears SessionManager's reference so it no longer reaches a destroyed service.
        SessionManager.getInstance().clearSessionStorageServiceBinder();
        super.onDestroy();
    }

    public void cancelPendingStop() {
        mHandler.removeCallbacks(mStopRunnable);
    }

    /**
     * Every helper is read from the SessionManager singleton on each call.
     */
    private static SessionManager manager() {
        return SessionManager.getInstance();
    }

    public TerminalSessionHelper getTerminalSessionHelper() {
        return manager().terminalSessionHelper;
    }

    public SshAgentStorage getSshAgentStorage() {
        return mSshAgentStorage;
    }

    // SessionRepository

    @Override
    public void saveTerminalSession(long id, TerminalSession session, boolean saveToStorage) {
        // Does nothing unless saveToStorage is set and a holder was already allocated for the id;
        // the long id is cast to int for the lookup.
        if (!saveToStorage) {
            return;
        }
        TerminalConnectionHolder holder = mTerminalSessions.get((int) id);
        if (holder != null) {
            holder.setSession(session);
        }
    }

    @Override
    public void saveExecSession(long id, ExecSession session) {
        execSessions.put((int) id, session);
    }

    // Terminal sessions

    public void allocateTerminalSessionId(Integer sessionId, ActiveConnection connection) {
        // Reserves the id with a holder for the connection before any session exists;
        // saveTerminalSession fills the session in later.
        mTerminalSessions.put(sessionId, new TerminalConnectionHolder(connection));
    }

    public void createTerminalSession(Connection connection, TerminalConfig config, int id,
                                      SessionEventListener listener, boolean isShowConnectionLogs,
                                      boolean isOnlySnippet) {
        getTerminalSessionHelper().createTerminalSession(connection, config, id, listener,
                isShowConnectionLogs, isOnlySnippet);
    }

    public TerminalConnectionHolder getTerminalConnectionHolder(int sessionId) {
        return mTerminalSessions.get(sessionId);
    }

    public TerminalSession getTerminalSession(int sessionId) {
        TerminalConnectionHolder holder = mTerminalSessions.get(sessionId);
        return holder == null ? null : holder.getSession();
    }

    public ActiveConnection getActiveConnection(int sessionId) {
        TerminalConnectionHolder holder = mTerminalSessions.get(sessionId);
        return holder == null ? null : holder.getConnection();
    }

    public void updateActiveConnection(int sessionId, ActiveConnection connection) {
        TerminalConnectionHolder holder = mTerminalSessions.get(sessionId);
        // Updates the existing holder, or creates one when the id was never allocated.
        if (holder != null) {
            holder.setConnection(connection);
        } else {
            mTerminalSessions.put(sessionId, new TerminalConnectionHolder(connection));
        }
    }

    public List<ActiveConnection> getActiveTerminalConnection() {
        // Returns a CopyOnWriteArrayList, which callers can iterate while it is being changed, and
        // skips holders that have no connection.
        List<ActiveConnection> connections = new CopyOnWriteArrayList<>();
        for (int i = 0; i < mTerminalSessions.size(); i++) {
            ActiveConnection connection = mTerminalSessions.valueAt(i).getConnection();
            if (connection != null) {
                connections.add(connection);
            }
        }
        return connections;
    }

    public List<Integer> getTerminalSessionIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mTerminalSessions.size(); i++) {
            ids.add(mTerminalSessions.keyAt(i));
        }
        return ids;
    }

    public void disconnectTerminalSession(int id, boolean removeFromList) {
        getTerminalSessionHelper().disconnectTerminalSession(id, removeFromList);
    }

    public void disconnectTerminalSession(Connection connection) {
        getTerminalSessionHelper().disconnectTerminalSession(connection);
    }

    public void disconnectAllTerminalSessions() {
        getTerminalSessionHelper().disconnectAllTerminalSessions();
    }

    public void disconnectAllRemoteSessions() {
        // Differs from disconnectAllSession only in the terminal step, which calls
        // closeAllRemoteTerminalSessions instead of disconnectAllTerminalSessions; SFTP and port
        // forwarding are stopped the same way.
        getTerminalSessionHelper().closeAllRemoteTerminalSessions();
        disconnectAllSftpSessions();
        manager().portForwardingSessionHelper.disconnectAllSessions();
    }

    public void disconnectAllSession() {
        disconnectAllTerminalSessions();
        disconnectAllSftpSessions();
        manager().portForwardingSessionHelper.disconnectAllSessions();
    }

    // Snippet results

    public SnippetExecutionResult getSnippetExecutionResult(int id) {
        return mSnippetExecutionResults.get(id);
    }

    public void putSnippetExecutionResult(int id, SnippetExecutionResult result) {
        mSnippetExecutionResults.put(id, result);
    }

    // Exec sessions

    public void createExecSession(Connection connection, ExecCommand command, SessionEventListener listener,
                                  ConnectionSettings settings, boolean isShowConnectionLogs) {
        // Exec ids come from SessionManager's counter, not from the caller.
        int sessionId = manager().allocateNextExecSessionId();
        manager().execSessionHelper.createExecSession(connection, command, sessionId, listener, settings,
                isShowConnectionLogs);
    }

    // SFTP sessions

    public void createSftpSession(Connection connection, int sessionId, SessionEventListener listener) {
        manager().sftpSessionHelper.createSftpSession(connection, sessionId, listener, mInfoActivityController);
    }

    public FileSystemSession getLibTorsanoSftpSession(int sessionId) {
        return manager().sftpSessionHelper.getSession(sessionId);
    }

    public List<Integer> getSftpSessionIds() {
        return manager().sftpSessionHelper.getSessionIds();
    }

    public void disconnectSftpSession(long sessionId, boolean removeSession) {
        // The long id is narrowed to int for the SFTP helper.
        manager().sftpSessionHelper.disconnectSession((int) sessionId, removeSession);
    }

    public void disconnectAllSftpSessions() {
        manager().sftpSessionHelper.disconnectAllSessions();
    }

    // Port forwarding

    public void createPortForwardingSession(Connection connection, IPFRule rule, long ruleId) {
        manager().portForwardingSessionHelper.createPortForwardingSession(connection, rule, ruleId,
                mInfoActivityController);
    }

    public PortForwardingSession getBackgroundSession(long ruleId) {
        return manager().portForwardingSessionHelper.getSession(ruleId);
    }

    public List<Integer> getPFRulesIds() {
        return manager().portForwardingSessionHelper.getSessionIds();
    }

    public void disconnectPFRule(long ruleId) {
        manager().portForwardingSessionHelper.disconnectSession(ruleId);
    }

    // Host chains

    public void createHostChainSession(List<Host> hosts, LibTorsanoInfoActivityController.InfoActivityRequest request) {
        manager().hostChainSessionHelper.createHostChainSession(hosts, request, mInfoActivityController);
    }

    public void closeHostChainSession(int sessionId) {
        manager().hostChainSessionHelper.closeHostChainSession(sessionId);
    }

    // Notification

    public void openNotification() {
        mNotificationHelper.openNotification();
    }

    public void closeNotification() {
        mNotificationHelper.closeNotification();
    }

    public void updateNotification(int notificationType) {
        mNotificationHelper.update();
    }

    public class SessionStorageServiceBinder extends Binder {
        /**
         * Returns the running service instance itself, so clients in the same process call its
         * methods directly.
         */
        public SessionStorageService getService() {
            return SessionStorageService.this;
        }
    }
}
