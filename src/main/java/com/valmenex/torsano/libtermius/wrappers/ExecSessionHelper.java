/*
 * Creates exec sessions for an ExecCommand over SSH and wires them up. createExecSession does
 * nothing unless a session storage service exists. It builds an SshOptions around a result
 * listener and strips agent forwarding and proxy when advanced features are unavailable. It then
 * acts on the connection type. none or both_ssh_telnet prompts for a type, ssh builds a transport
 * creator and session factory and passes the new session on, and any other or null type throws.
 * connectExecSession can route log lines to the event bus, installs a state listener that cleans
 * up storage and informs the caller, and then starts the connection.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.terminal.core.session.base.type.SessionType;
import session.core.SessionStateListener;
import terminal.session.events.SessionBase;
import session.core.SessionLogger;

import com.crashlytics.android.Crashlytics;
import com.valmenex.torsano.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.history.HistoryUpdatedEvent;
import com.server.auditor.ssh.client.sessions.events.LogLineEvent;
import com.server.auditor.ssh.client.sessions.events.SessionClosedEvent;
import com.server.auditor.ssh.client.ui.SessionEventListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionFactory;
import com.server.auditor.ssh.client.core.creation.transport.ssh.base.TransportCreator;
import com.server.auditor.ssh.client.terminal.config.ConnectionSettings;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import timber.log.Timber;

public final class ExecSessionHelper extends SessionHelper<ExecSession> {

    /**
     * Attaches listeners to an already created ExecSession and only then calls connect, so they
     * are in place before the connection starts.
     */
    private final void connectExecSession(final Connection connection,
                                          final SessionEventListener onSessionCreatedListener,
                                          final boolean showConnectionLogs,
                                          final SshOptions sessionParameters,
                                          final ExecSession execSession) {
        // Captured so the anonymous state listener below can call back into this helper.
        final ExecSessionHelper execSessionHelper = this;
        // Log forwarding is set up only when the caller asked for connection logs.
        if (showConnectionLogs) {
            SessionLogger sessionLogger = execSession.getSessionLogger();
            final SessionLogger.LogListener logListener = new SessionLogger.LogListener() {
                @Override
                public final void onLogLineReceived(final Pair<Integer, String> pair) {
                    // Each line is posted to the main looper, so bus subscribers receive the
                    // LogLineEvent on the main thread whichever thread delivered the line. Only
                    // the string half of the pair is used.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Pair data = pair;
                            EventBusProvider.getBus().post((Object) (new LogLineEvent(
                                    (String) data.second)));
                        }
                    });
                }
            };
            sessionLogger.setListener((SessionLogger.LogListener) logListener);
        }

        // Pause and resume are ignored. Disconnect, connect, failure and metadata updates drive
        // the cleanup and the caller notification.
        execSession.setOnSessionStateChangedListener(new SessionStateListener() {
            public void onPause() {
            }

            public void onResume() {
            }

            // The exec entry is always removed. The terminal-session entry is removed and a
            // SessionClosedEvent posted only when the options report no authentication, and then
            // only if the storage service exists.
            public void onDisconnect() {
                execSessionHelper.removeExecSession(sessionParameters.getSessionId());
                if (!sessionParameters.isAuthenticated()) {
                    SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                    if (sessionStorageService != null) {
                        sessionStorageService.mTerminalSessions.remove(sessionParameters.getSessionId());
                        EventBusProvider.getBus().post(
                                (Object) (new SessionClosedEvent(SessionType.Terminal,
                                        sessionParameters.getSessionId())));
                    }
                }
                // Only ssh and telnet types unlock the options on disconnect. A local connection
                // is not unlocked here.
                if (connection.getType() == ConnectionType.ssh || connection.getType() == ConnectionType.telnet) {
                    sessionParameters.unlock();
                }

                SessionEventListener sessionEventListener = onSessionCreatedListener;
                if (sessionEventListener != null) {
                    sessionEventListener.onSessionDisconnected((SessionBase) execSession);
                }
            }

            // ssh, local and telnet connections report success to the options before the caller's
            // listener, if any, is told the session connected.
            public void onConnect() {
                if (connection.getType() == ConnectionType.ssh
                        || connection.getType() == ConnectionType.local
                        || connection.getType() == ConnectionType.telnet) {
                    sessionParameters.onSuccess();
                }

                SessionEventListener sessionEventListener = onSessionCreatedListener;
                if (sessionEventListener != null) {
                    sessionEventListener.onSessionConnected((SessionBase) execSession);
                }
            }

            // On failure both the exec and terminal entries for this id are cleared whatever the
            // authentication state, and a SessionClosedEvent is posted when storage exists.
            public void onFailed(Exception e) {
                execSessionHelper.removeExecSession(sessionParameters.getSessionId());
                SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
                if (sessionStorageService != null) {
                    sessionStorageService.mTerminalSessions.remove(sessionParameters.getSessionId());
                    EventBusProvider.getBus().post(
                            (Object) (new SessionClosedEvent(SessionType.Terminal,
                                    sessionParameters.getSessionId())));
                }
                // The options receive the session logger's full text as the failure message, so
                // the collected connection log reaches the failure handling.
                if (connection.getType() == ConnectionType.ssh
                        || connection.getType() == ConnectionType.local
                        || connection.getType() == ConnectionType.telnet) {
                    SshOptions sshOptions = sessionParameters;
                    SessionLogger sessionLogger = execSession.getSessionLogger();
                    sshOptions.onFailed(sessionLogger.getText());
                }

                SessionEventListener sessionEventListener = onSessionCreatedListener;
                if (sessionEventListener != null) {
                    // The caller gets code 0 on this path.
                    sessionEventListener.onSessionConnectFailed(0);
                }
            }

            // A metadata update makes the exec session disconnect. Any exception from disconnect
            // is logged to Crashlytics instead of being thrown.
            public void onMetadataUpdate() {
                try {
                    execSession.disconnect();
                } catch (Exception e) {
                    Crashlytics.logException((Throwable) e);
                }
            }
        });
        execSession.connect();
    }

    /**
     * Builds the options and, for ssh, a session for the command. The result listener created here
     * calls this method again for retries and new credentials, so each attempt builds fresh
     * options and a fresh session under the same id.
     */
    public final void createExecSession(Connection connection, final ExecCommand execCommand,
                                        int sessionId, SessionEventListener onSessionCreatedListener,
                                        ConnectionSettings sessionParameters,
                                        boolean isShowConnectionLogs) {
        SshOptions.LibTorsanoResultListener libTorsanoListener =
                new SshOptions.LibTorsanoResultListener() {

            @Override
            public void onChainConnected(Integer connectionReference, int attemptsCount) {

            }

            // Cancel tears down whatever exists for this id. If an exec session is stored,
            // disconnect is attempted, and the storage and active connection are cleaned up only
            // when disconnect throws. If none is stored, they are cleaned up directly. Either way
            // a HistoryUpdatedEvent follows, as long as storage exists.
            @Override
            public void onCancel() {
                SessionStorageService sessionStorageService =
                        SessionManager.getInstance().mSessionStorageService;
                if (sessionStorageService != null) {
                    // The lookup is by the same id used when the session was saved through
                    // ExecSessionCreator.
                    SessionBase execSession = (ExecSession) sessionStorageService.execSessions.get(sessionId);
                    if (execSession != null) {
                        try {
                            execSession.disconnect();
                        } catch (Exception ex) {
                            Timber.e((Throwable) ex);

                            sessionStorageService.execSessions.remove(sessionId);
                            ActiveConnection activeConnection =
                                    SessionManager.getInstance().getActiveConnection(sessionId);
                            if (activeConnection != null) {
                                ConnectionStatus status = ConnectionStatus.canceled;
                                activeConnection.setConnectionStatus(status);
                                sessionStorageService.getTerminalSessionHelper().removeTerminalSession(
                                                                sessionId,
                                                                true);
                            }
                        }
                    } else {
                        sessionStorageService.execSessions.remove(sessionId);
                        ActiveConnection activeConnection =
                                SessionManager.getInstance().getActiveConnection(sessionId);
                        if (activeConnection != null) {
                            ConnectionStatus status = ConnectionStatus.canceled;
                            activeConnection.setConnectionStatus(status);
                            sessionStorageService.getTerminalSessionHelper().removeTerminalSession(
                                                            sessionId,
                                                            true);
                        }

                    }

                    EventBusProvider.getBus().post(new HistoryUpdatedEvent());
                }
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType type, boolean checkSshSupport) {
            }

            // The passphrase is set on the SSH key of a cloned connection wrapped as
            // ActiveConnection, and creation restarts with that clone. If the clone has no key,
            // the request is treated as a cancel.
            @Override
            public void onSetPassphrase(String passphrase) {
                final BaseConnection clonedConnection = new ActiveConnection(connection.cloneConnection());
                SshProperties sshProperties = clonedConnection.getSafeSshProperties();
                SshKeyDBModel sshKey = sshProperties.getSshKey();
                if (sshKey != null) {
                    sshKey.setPassphrase(passphrase);
                }

                if (sshKey != null) {
                    createExecSession(clonedConnection, execCommand, sessionId, onSessionCreatedListener,
                            sessionParameters, isShowConnectionLogs);
                } else {
                    onCancel();
                }
            }

            // getClonedConnection combines the chosen identity with the connection, and creation
            // restarts with the result wrapped as ActiveConnection.
            @Override
            public void onSetIdentity(Identity identity) {
                final Connection clonedConnection = getClonedConnection(identity, connection);
                BaseConnection baseConnection = new ActiveConnection(clonedConnection);
                createExecSession(baseConnection, execCommand, sessionId, onSessionCreatedListener,
                        sessionParameters, isShowConnectionLogs);
            }

            // A retry repeats the whole creation with the same connection and parameters;
            // connectionReference is not used.
            @Override
            public void onRetry(Integer connectionReference) {

                createExecSession(connection, execCommand, sessionId, onSessionCreatedListener,
                        sessionParameters, isShowConnectionLogs);
            }
        };

        SessionStorageService sessionStorageService =
                SessionManager.getInstance().mSessionStorageService;
        // Without a storage service nothing is created and the method returns without error.
        if (sessionStorageService != null) {
            SshOptions sshOptions =
                    new SshOptions(connection, (SshOptions.LibTorsanoResultListener) libTorsanoListener,
                                        sessionStorageService.mInfoActivityController,
                                        sessionId, false, isShowConnectionLogs);
            AppSettings appSettings = AppSettings.getInstance();
            // Without advanced features, agent forwarding is turned off and the proxy is cleared
            // on the connection's own SSH properties. This happens before the ssh branch reads the
            // proxy for the transport creator.
            if (!appSettings.areAdvancedFeaturesAvailable()) {
                SshProperties sshProperties = connection.getSafeSshProperties();
                sshProperties.setUseAgentForwarding(false);
                SshProperties sshProperties2 = connection.getSafeSshProperties();
                sshProperties2.setProxy(null);
            }

            if (isShowConnectionLogs) {
                sshOptions.showConnectionLogs();
            }

            // A null type skips the switch and reaches the IllegalArgumentException below. So does
            // any type other than none, both_ssh_telnet or ssh.
            ConnectionType connType = connection.getType();
            if (connType != null) {
                switch (connType) {
                    // Ambiguous types hand over to onPromptConnectionType and stop. A later choice
                    // arrives through onConnectionTypeSelected, which does nothing here.
                    case none:
                    case both_ssh_telnet: {
                        sshOptions.onPromptConnectionType();
                        return;
                    }
                    case ssh: {
                        // A failed validation returns without creating a transport or session.
                        if (!validateLibTorsanoConnection(connection, sshOptions)) {
                            return;
                        } else {
                            SshProperties sshProperties = connection.getSafeSshProperties();

                            // The transport creator carries the command and options. The factory
                            // ties it to this id and the storage service, which serves as the
                            // repository that createImpl saves the session into.
                            TransportCreator<ExecSessionTransport> execTransportCreator = new ExecTransportCreator(execCommand, sshOptions);
                            execTransportCreator.setProxy(sshProperties.getProxy());
                            SessionFactory<ExecSession, ExecSessionTransport> builder = new ExecSessionCreator(sessionId,
                                    sessionStorageService, execTransportCreator);

                            try {
                                // create may return null. In that case nothing connects and the
                                // method just returns.
                                ExecSession sessionBase = builder.create();
                                if (sessionBase != null) {
                                    ExecSession execSession = sessionBase;
                                    connectExecSession(
                                            connection, onSessionCreatedListener,
                                            isShowConnectionLogs, sshOptions, execSession);
                                }

                                return;
                            } catch (Exception e) {
                                // Any exception during creation has the same outcome. The options
                                // get a string-resource message (the type was ssh on entering this
                                // branch), the caller gets code 0, and the exception is logged
                                // without being rethrown.
                                if (connection.getType() == ConnectionType.ssh) {
                                    String message =
                                            TorsanoApplication.getAppContext().getString(
                                                    R.string.failed_on_create_terminal_session);
                                    sshOptions
                                            .onFailed(message);
                                }

                                if (onSessionCreatedListener != null) {
                                    onSessionCreatedListener.onSessionConnectFailed(0);
                                }

                                Crashlytics.logException((Throwable) e);
                                return;
                            }
                        }
                    }
                    // Other types leave the switch and reach the exception. The ssh case never
                    // falls through because every path in it returns.
                    default:
                        break;
                }
            }

            String message = "Incorrect connection type for exec session";
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Removes only the exec entry for the id and leaves terminal entries and events to the callers
     * above. It does nothing when storage is missing.
     */
    public final void removeExecSession(int sessionId) {
        SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
        if (sessionStorageService != null) {
            sessionStorageService.execSessions.remove(sessionId);
        }
    }
}
