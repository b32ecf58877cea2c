/*
 * Acts as a process-wide single entry point to the bound SessionStorageService. A caller binds
 * through bindService, and onServiceConnected stores the service reference. After that, the
 * session methods forward to the service; while it is unbound they do nothing, return null or
 * return an empty list. Intent handlers queued before the connection is made are run once it is.
 * Terminal and exec session ids come from counters kept in SharedPreferences, and two
 * StringBuilder logs collect diagnostic entries.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.terminal.utils.LoggerUtils;
import com.valmenex.torsano.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ui.SessionEventListener;
import com.server.auditor.ssh.client.sessions.data.SnippetExecutionResult;
import com.server.auditor.ssh.client.ui.terminal.TerminalConnectionHolder;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.terminal.config.ConnectionSettings;
import com.server.auditor.ssh.client.terminal.config.TerminalConfig;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import terminal.session.TerminalSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.core.Logger;

public final class SessionManager implements ServiceConnection {
    public static final String EXEC_SESSION_COUNTER_KEY = "exec_session_counter";
    private static final String TAG = "SessionManager";
    public static final String TERMINAL_SESSION_COUNTER_KEY = "terminal_session_counter";
    /**
     * Created lazily by getInstance on its first call.
     */
    private static SessionManager sInstance;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected or
     * clearSessionStorageServiceBinder. Most forwarding methods copy it into a local first, so the
     * null check and the call use the same reference even if the field is reset in between.
     */
    SessionStorageService mSessionStorageService;
    TerminalSessionHelper terminalSessionHelper = new TerminalSessionHelper();
    PortForwardingSessionHelper portForwardingSessionHelper = new PortForwardingSessionHelper();
    SftpSessionHelper sftpSessionHelper = new SftpSessionHelper();
    ExecSessionHelper execSessionHelper = new ExecSessionHelper();
    HostChainSessionHelper hostChainSessionHelper = new HostChainSessionHelper();
    /**
     * Shared with terminalSessionHelper by the constructor and exposed through getRaceLogger, so
     * entries written by the helper can be read here.
     */
    private StringBuilder sessionsRaceLogger = new StringBuilder();
    /**
     * Collects the LoggerUtils entries written by the methods below. getSessionManagerLogger
     * exposes it.
     */
    private StringBuilder mSessionManagerLogger = new StringBuilder();
    /**
     * Holds the pending handlers until the service connects; put never blocks the caller, the main
     * thread that the connection also needs.
     */
    private BlockingQueue<SshNavigationDrawerActivity.IntentHandler> mIntentHandlerBlockingQueue = new LinkedBlockingQueue<>();

    private SessionManager() {
        this.terminalSessionHelper.setSessionsRaceLogger(this.sessionsRaceLogger);
    }

    public static SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * Runs the handlers in FIFO order on the calling thread. Both callers hold this instance's
     * lock while draining, so two drains never interleave and poll cannot return null after the
     * isEmpty check.
     */
    private void performQueuedIntents() {
        while (!this.mIntentHandlerBlockingQueue.isEmpty()) {
            this.mIntentHandlerBlockingQueue.poll().handleIntent();
        }
    }

    /**
     * Passing null means the newly advanced counter value is returned as the id.
     */
    public int allocateNextExecSessionId() {
        return allocateNextExecSessionId(null);
    }

    public int allocateNextTerminalSessionId(Connection connection) {
        return allocateNextTerminalSessionId(null, connection);
    }

    /**
     * Returns true when a bind was requested and false when it was skipped or failed. An
     * IllegalStateException from starting or binding is sent to Crashlytics and reported as false.
     */
    public boolean bindService(Context context) {
        try {
            // No binding is done while the given activity is already resumed.
            if (!(context instanceof AppCompatActivity) || !((AppCompatActivity) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                if (this.mSessionStorageService == null) {
                    // Bind flags are 0, which does not create the service, so the first bind is
                    // preceded by startService to make sure the service exists.
                    context.startService(new Intent(context, SessionStorageService.class));
                    context.bindService(new Intent(context, SessionStorageService.class), this, 0);
                } else {
                    context.bindService(new Intent(context, SessionStorageService.class), this, 0);
                }
                return true;
            }
            return false;
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Drops the reference without unbinding. Until the next onServiceConnected, the forwarding
     * methods become no-ops and queued intent handlers wait.
     */
    public void clearSessionStorageServiceBinder() {
        Logger.info("clearSessionStorageServiceBinder", new Object[0]);
        this.mSessionStorageService = null;
    }

    public void closeHostChainSession(int sessionId) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.closeHostChainSession(sessionId);
        }
    }

    /**
     * While no service is bound the request is dropped silently, and the caller gets no sign that
     * the session was not created.
     */
    public void connectExecSession(Connection connection, ExecCommand command, SessionEventListener sessionEventListener, ConnectionSettings connectionSettings, boolean allowAutoReconnect) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.createExecSession(connection, command, sessionEventListener, connectionSettings, allowAutoReconnect);
        }
    }

    public void connectHostChainSession(List<Host> hostList, LibTorsanoInfoActivityController.InfoActivityRequest infoActivityRequest) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.createHostChainSession(hostList, infoActivityRequest);
        }
    }

    public void connectPFSession(Connection connection, IPFRule ipfRule, long ruleId) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.createPortForwardingSession(connection, ipfRule, ruleId);
        }
    }

    public void connectSftpSession(Connection connection, int sessionId, SessionEventListener sessionEventListener) {
        Logger.info("--- start connect sftp session", new Object[0]);
        LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "connectSftpSession");
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.createSftpSession(connection, sessionId, sessionEventListener);
        }
    }

    public void connectTerminalSession(Connection connection, TerminalConfig config, int id, SessionEventListener listener, boolean isSessionExists, boolean isReconnect) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.createTerminalSession(connection, config, id, listener, isSessionExists, isReconnect);
        }
    }

    public void disconnectAllRemoteSessions() {
        // Writes the same tag as disconnectAllSessions, so the two calls cannot be told apart in
        // mSessionManagerLogger.
        LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "disconnectAllSessions");
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectAllRemoteSessions();
        }
    }

    public void disconnectAllSessions() {
        LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "disconnectAllSessions");
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectAllSession();
        }
    }

    public void disconnectAllSftpSessions() {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectAllSftpSessions();
        }
    }

    public void disconnectAllTerminalSessions() {
        LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "disconnectAllTerminalSessions");
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectAllTerminalSessions();
        }
    }

    public void disconnectPFSession(long id) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectPFRule(id);
        }
    }

    public void disconnectSftpSession(long sessionId, boolean disconnectCloseSession) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectSftpSession(sessionId, disconnectCloseSession);
        }
    }

    public void disconnectTerminalSession(int id, boolean removeFromList) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectTerminalSession(id, removeFromList);
        }
    }

    /**
     * The handler is always queued first. If the service is already bound it runs straight away;
     * otherwise it waits for onServiceConnected to drain the queue.
     */
    public void enqueueIntentHandler(SshNavigationDrawerActivity.IntentHandler intentHandler) {
        if (this.mIntentHandlerBlockingQueue == null) {
            this.mIntentHandlerBlockingQueue = new LinkedBlockingQueue<>();
        }
        try {
            this.mIntentHandlerBlockingQueue.put(intentHandler);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The lock orders this check against onServiceConnected. A handler queued just before the
        // connection is drained by onServiceConnected, and one queued after it is drained here, so
        // none is left behind.
        synchronized (this) {
            if (this.mSessionStorageService != null) {
                performQueuedIntents();
            }
        }
    }

    public ActiveConnection getActiveConnection(int sessionId) {
        if (this.mSessionStorageService == null) {
            Logger.warn("getTerminalSession() and mSessionStorageService = null");
        }
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            return mSessionStorageService2.getActiveConnection(sessionId);
        }
        return null;
    }

    /**
     * While unbound, returns a new empty list that nothing else holds, so additions to it go
     * nowhere.
     */
    public synchronized List<ActiveConnection> getActiveTerminalConnection() {
        if (this.mSessionStorageService == null) {
            Logger.warn("getActiveTerminalConnection() and mSessionStorageService  = null");
            return new CopyOnWriteArrayList<>();
        }
        return this.mSessionStorageService.getActiveTerminalConnection();
    }

    public FileSystemSession getLibTorsanoSftpSession(int sessionId) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            return mSessionStorageService2.getLibTorsanoSftpSession(sessionId);
        }
        return null;
    }

    public PortForwardingSession getPFSessionById(long id) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            return mSessionStorageService2.getBackgroundSession(id);
        }
        return null;
    }

    /**
     * A new empty list is returned while unbound, never null.
     */
    public List<Integer> getPFSessionsIds() {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 == null) {
            return new ArrayList<>();
        }
        return mSessionStorageService2.getPFRulesIds();
    }

    public StringBuilder getRaceLogger() {
        return this.sessionsRaceLogger;
    }

    public List<Integer> getSFTPSessionIds() {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 == null) {
            return new ArrayList<>();
        }
        return mSessionStorageService2.getSftpSessionIds();
    }

    public StringBuilder getSessionManagerLogger() {
        return this.mSessionManagerLogger;
    }

    public String getSessionStorageServiceString() {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            return mSessionStorageService2.toString();
        }
        return "SessionStorageService is null";
    }

    public SnippetExecutionResult getSnippetExecutionResult(int id) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            return mSessionStorageService2.getSnippetExecutionResult(id);
        }
        return null;
    }

    public TerminalConnectionHolder getTerminalConnectionHolder(int sessionId) {
        if (this.mSessionStorageService == null) {
            Logger.warn("getTerminalSession() and mSessionStorageService = null");
        }
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            return mSessionStorageService2.getTerminalConnectionHolder(sessionId);
        }
        return null;
    }

    public TerminalSession getTerminalSession(int sessionId) {
        if (this.mSessionStorageService == null) {
            Logger.warn("getTerminalSession() and mSessionStorageService = null");
        }
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            return mSessionStorageService2.getTerminalSession(sessionId);
        }
        return null;
    }

    public List<Integer> getTerminalSessionIds() {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 == null) {
            LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "getTerminalSessionIDs returns new ArrayList()");
            return new ArrayList<>();
        }
        return mSessionStorageService2.getTerminalSessionIds();
    }

    public boolean isSessionStorageServiceNull() {
        return this.mSessionStorageService == null;
    }

    /**
     * Order matters: the service is stored and its pending stop cancelled before the connected
     * event is posted and the queued handlers run, so subscribers and handlers already find a
     * usable service.
     */
    @Override
    public synchronized void onServiceConnected(ComponentName className, IBinder service) {
        LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "onServiceConnected");
        this.mSessionStorageService = ((SessionStorageService.SessionStorageServiceBinder) service).getService();
        this.mSessionStorageService.cancelPendingStop();
        EventBusProvider.getBus().post(new SessionManager.OnSessionStorageServiceConnectedEvent());
        performQueuedIntents();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "onServiceDisconnected");
        this.mSessionStorageService = null;
    }

    /**
     * Unlike the other forwarding methods, this calls the service without a null check, so it may
     * only be used while the service is bound.
     */
    public void putSnippetExecutionResult(int id, SnippetExecutionResult result) {
        this.mSessionStorageService.putSnippetExecutionResult(id, result);
    }

    public void startForeground() {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.openNotification();
        }
    }

    public void stopForeground() {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.closeNotification();
        }
    }

    /**
     * Skipped when the reference is null, including after clearSessionStorageServiceBinder, so no
     * unbind is issued then.
     */
    public void unbindService(Context ctx) {
        if (this.mSessionStorageService != null) {
            LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "unbindService");
            ctx.unbindService(this);
        }
    }

    public void updateActiveConnection(int id, ActiveConnection ac) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.updateActiveConnection(id, ac);
        }
    }

    public void updateNotification(int notificationId) {
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.updateNotification(notificationId);
        }
    }

    /**
     * The counter advances on every call, even when the caller supplies its own id; in that case
     * the caller's id is returned. A missing key reads as -1, so the first id is 0, and a stored 4
     * becomes 5. The lock stops two threads from reading the same value, and SharedPreferences
     * shows the new value in memory at once even though apply writes it to disk later.
     */
    public int allocateNextExecSessionId(Integer sessionId) {
        synchronized (this) {
            SharedPreferences sharedPreferences = AppSettings.getInstance().getPreferences();
            int lastId = sharedPreferences.getInt(EXEC_SESSION_COUNTER_KEY, -1);
            int execSessionId = lastId + 1;
            sharedPreferences.edit().putInt(EXEC_SESSION_COUNTER_KEY, execSessionId).apply();
            if (sessionId == null) {
                sessionId = Integer.valueOf(execSessionId);
            }
        }
        return sessionId.intValue();
    }

    /**
     * Same counter scheme as allocateNextExecSessionId, but with its own key. In addition, it
     * registers a new ActiveConnection under the chosen id with the service, if one is bound.
     */
    public int allocateNextTerminalSessionId(Integer sessionId, Connection connection) {
        int nextTerminalSessionId;
        synchronized (this) {
            SharedPreferences sharedPreferences = AppSettings.getInstance().getPreferences();
            int lastId = sharedPreferences.getInt(TERMINAL_SESSION_COUNTER_KEY, -1);
            nextTerminalSessionId = lastId + 1;
            sharedPreferences.edit().putInt(TERMINAL_SESSION_COUNTER_KEY, nextTerminalSessionId).apply();
            if (sessionId == null) {
                sessionId = Integer.valueOf(nextTerminalSessionId);
            }
            ActiveConnection ac = new ActiveConnection(connection);
            ac.setId(sessionId.intValue());
            if (this.mSessionStorageService != null) {
                this.mSessionStorageService.allocateTerminalSessionId(sessionId, ac);
            }
        }
        // Logs the counter value, which differs from the returned id when the caller supplied
        // sessionId.
        Logger.info("allocateNextTerminalSessionId for %s; return sessionId = %d", connection.getHost(), Integer.valueOf(nextTerminalSessionId));
        return sessionId.intValue();
    }

    /**
     * Disconnects by Connection rather than by id. The service decides which terminal session
     * matches.
     */
    public void disconnectTerminalSession(Connection connection) {
        LoggerUtils.log(this.mSessionManagerLogger, "SessionManager", "removeTerminalSession");
        SessionStorageService mSessionStorageService2 = this.mSessionStorageService;
        if (mSessionStorageService2 != null) {
            mSessionStorageService2.disconnectTerminalSession(connection);
        }
    }

    /**
     * Marker event with no fields, posted by onServiceConnected once the service reference is set.
     */
    public class OnSessionStorageServiceConnectedEvent {
    }
}
