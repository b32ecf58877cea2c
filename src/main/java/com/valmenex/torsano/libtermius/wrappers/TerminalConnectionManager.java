/*
 * Opens terminal sessions from saved connections. It either brings an existing session's
 * TerminalActivity to the front, or merges group settings, fills in default ports, allocates a
 * session id through SessionManager and asks it to connect with a TerminalConfig. The
 * SessionCreatedListener callback then updates the host's history row, counts the session in
 * ActiveSessions by connection type, may send a startup snippet, may switch on autocomplete, and
 * opens the terminal screen. Port knocking turns a text config into knock steps aimed at the first
 * hop of a host's jump chain. mergeGroupConfig runs before the default ports are applied, so ports
 * that come from a group are kept rather than replaced.
 */
package com.valmenex.torsano.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import libs.terminal.core.events.AutocompleteEnabledEvent;
import terminal.session.TerminalSession;
import terminal.session.events.SessionBase;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.history.HistoryUpdatedEvent;
import com.server.auditor.ssh.client.portknock.PortKnocker;
import com.server.auditor.ssh.client.portknock.TcpKnock;
import com.server.auditor.ssh.client.portknock.UdpKnock;
import com.server.auditor.ssh.client.portknock.PauseKnock;
import com.server.auditor.ssh.client.portknock.KnockType;
import com.server.auditor.ssh.client.sessions.data.SnippetExecutionResult;
import com.server.auditor.ssh.client.ui.terminal.TerminalConnectionHolder;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.sessions.ProgressListener;
import com.server.auditor.ssh.client.terminal.config.TerminalConfig;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ui.SessionEventListener;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.server.auditor.ssh.client.utils.groupconfig.ConnectionTypeResolver;
import com.server.auditor.ssh.client.utils.groupconfig.HostItemLoader;
import com.server.auditor.ssh.client.utils.groupconfig.TelnetGroupConfigMerger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TerminalConnectionManager {
    public static final int DEFAULT_SSH_PORT = 22;
    public static final int DEFAULT_TELNET_PORT = 23;

    /**
     * With CLEAR_TOP and SINGLE_TOP, a TerminalActivity already on the task is reused instead of a
     * new one being stacked on top of it. The session id is passed in the "parameter_history"
     * extra.
     */
    public static void openActiveTerminalSession(Context context, int sessionId) {
        Intent intent = new Intent(context, TerminalActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();

        intent.putExtra("parameter_history", sessionId).putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Looks for the first active terminal connection whose host id equals this connection's id and
     * opens that session. Entries with a null host id never match. Only when no entry matches is a
     * fresh session started.
     */
    public static void openLastActiveTerminalSession(Context context, Connection connection) {
        List<ActiveConnection> activeTerminalConnection = SessionManager.getInstance().getActiveTerminalConnection();
        for (ActiveConnection session : activeTerminalConnection) {
            if (session.getHostId() != null && session.getHostId().equals(connection.getId())) {
                // The session id is narrowed to int, the type that openActiveTerminalSession
                // takes.
                openActiveTerminalSession(context, (int) session.getId());
                return;
            }
        }

        startTerminalSession(context, connection);
    }

    /**
     * Starts a session with no progress callback. This is the same as passing a null listener to
     * the next overload.
     */
    public static void startTerminalSession(Context context, Connection connection) {
        startTerminalSession(context, connection, null);
    }

    /**
     * Starts a session without logging and not in snippet-only mode.
     */
    public static void startTerminalSession(Context context, Connection connection, ProgressListener progressListener) {
        startTerminalSession(context, connection, false, progressListener, false);
    }

    /**
     * Every public start method ends up here. Group configuration is merged before ports are
     * checked, and a port of null or 0 then becomes the protocol default. For example, an SSH port
     * of 0 becomes 22 and a Telnet port of null becomes 23, while 2222 stays as it is. The
     * progress listener, if one is given, receives the allocated session id after the connect
     * request has been handed to SessionManager.
     */
    private static void startTerminalSession(Context context, Connection connection, boolean withLog, ProgressListener progressListener, boolean isOnlySnippet) {
        mergeGroupConfig(connection);
        if (connection.getSshProperties() != null &&
            (connection.getSshProperties().getPort() == null || connection.getSshProperties().getPort() == 0)) {
            connection.getSshProperties().setPort(DEFAULT_SSH_PORT);
        }
        if (connection.getTelnetProperties() != null &&
                (connection.getTelnetProperties().getPort() == null || connection.getTelnetProperties().getPort() == 0)) {
            connection.getTelnetProperties().setPort(DEFAULT_TELNET_PORT);
        }
        ActiveConnection activeConnection = new ActiveConnection(connection);
        activeConnection.setSftpCommand(connection.getSftpCommand());
        activeConnection.setSftpEdit(connection.isSftpEdit());
        activeConnection.setQuickSftpEdit(connection.isQuickSftpEdit());

        // The SFTP edit flags and the SFTP command are taken from the connection and passed on
        // separately, so they can be copied onto the connection that SessionManager stores for the
        // new id.
        int sessionId = allocateNewSessionIdAndConnect(context, connection, withLog, connection.isSftpEdit(), connection.isQuickSftpEdit(), connection.getSftpCommand(), isOnlySnippet);
        if (progressListener != null) {
            progressListener.onProgress(sessionId);
        }
    }

    public static void startHostTerminalSession(Context context, Connection connection) {
        startTerminalSession(context, connection, false, null, false);
    }

    public static void startHostTerminalSessionWithLogs(Context context, Connection connection) {
        startTerminalSession(context, connection, true, null, false);
    }

    public static void startSnippetTerminalSession(Context context, Connection connection, ProgressListener progressListener, boolean isOnlySnippet) {
        startTerminalSession(context, connection, false, progressListener, isOnlySnippet);
    }

    /**
     * Allocates the next id, then fetches the connection stored under that id. If no connection is
     * stored, nothing connects, but the id is still returned. The SFTP options are copied onto the
     * stored connection so it carries the same settings as the one passed in. TerminalConfig is
     * built from the app preferences, the assets and the display's scaledDensity, so text sizing
     * follows the user's font scale.
     */
    private static int allocateNewSessionIdAndConnect(Context context, final Connection connection, boolean withLog,
                                                      boolean isSftpEdit, boolean isQuickSftpEditor, String sftpCommand, boolean isOnlySnippet) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int sessionId = SessionManager.getInstance().allocateNextTerminalSessionId(connection);

        Connection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
        if (activeConnection != null) {
            activeConnection.setSftpCommand(sftpCommand);
            activeConnection.setSftpEdit(isSftpEdit);
            activeConnection.setQuickSftpEdit(isQuickSftpEditor);
            TerminalConfig config = new TerminalConfig(AppSettings.getInstance().getPreferences(),
                    context.getResources().getAssets(),
                    activeConnection,
                    metrics.scaledDensity);
            SessionManager.getInstance().connectTerminalSession(activeConnection, config, sessionId,
                    new SessionCreatedListener(context, activeConnection, sessionId, isOnlySnippet), withLog, isOnlySnippet);
            // When SSH properties hold a startup snippet, an empty SnippetExecutionResult is
            // registered for this session id. The output listener set in startSnippet only writes
            // an exit code when such an entry exists, so this registration is what lets the result
            // be recorded.
            boolean isStartupSnippetExecuted = activeConnection.getSshProperties() != null && activeConnection.getSshProperties().getStartupSnippet() != null;


            if (isStartupSnippetExecuted) {
                activeConnection.getSshProperties().getStartupSnippet();

                SnippetExecutionResult snippetExecutionResult = new SnippetExecutionResult();
                snippetExecutionResult.setSessionId(sessionId);
                SessionManager.getInstance().putSnippetExecutionResult(sessionId, snippetExecutionResult);
            }
        }
        return sessionId;
    }

    /**
     * Connection callback for one session id. Its constructor does not keep the connection
     * argument; each callback looks up the live connection through the session storage service by
     * id.
     */
    private static final class SessionCreatedListener implements SessionEventListener {
        private final Context mContext;
        private final int mSessionId;
        /**
         * When true, SSH sessions are counted as SNIPPET in ActiveSessions, and local and Telnet
         * sessions are not counted at all.
         */
        private boolean mIsOnlySnippet;

        /**
         * Returns quietly if the storage service or the holder for this id is gone. In that case
         * no history is written and no screen opens.
         */
        @Override
        public void onSessionConnected(SessionBase session) {
            SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
            if (sessionStorageService == null) {
                return;
            }
            TerminalConnectionHolder holder = sessionStorageService.mTerminalSessions.get(mSessionId);
            if (holder == null) {
                return;
            }
            final Connection connection = holder.getConnection();

            DbAdapterAbstract adapter =
                    AdapterRegistry.getInstance().getHostsDbAdapter();
            // On success, both the recent connection date and the interaction date are set to now
            // and the use counter goes up by one, for example from 4 to 5. The row is then written
            // back by its database id, and a HistoryUpdatedEvent is posted on the default
            // EventBus.
            if (connection.getHostId() != null) {
                HostDBModel itemByLocalId = (HostDBModel) adapter.getItemByLocalId(connection.getHostId());
                if (itemByLocalId != null) {
                    itemByLocalId.setRecentConnectionDate(DateTimeUtils.formatDateTime(new Date()));
                    itemByLocalId.setUseCounter(itemByLocalId.getUseCounter() + 1);
                    itemByLocalId.setInteractionDate(DateTimeUtils.formatDateTime(new Date()));
                    adapter.editByLocalId(itemByLocalId.getIdInDatabase(), itemByLocalId.toContentValues());
                    EventBus.getDefault().post(new HistoryUpdatedEvent());
                }
            }

            // These SSH properties are read only in the ssh branch, where a null value still lets
            // the terminal be shown.
            ConnectionProperties connectionProperties = connection.getSshProperties();
            boolean needShowTerminal = true;
            // Telnet never changes needShowTerminal, so a Telnet session always opens the terminal
            // screen and gets no startup snippet here.
            switch (connection.getType()) {
                case ssh:
                    if (!mIsOnlySnippet) {
                        EventTracker.TrackedConnectionType connectionType = EventTracker.TrackedConnectionType.SSH;
                        // Mosh takes precedence over port forwarding. With both set, the type is
                        // MOSH; with neither set, it stays SSH. isIsPortForwarding returns a boxed
                        // Boolean, so it is checked for null before it is unboxed.
                        if (connection.getSshProperties() != null) {
                            if (connection.getSshProperties().isUseMosh()) {
                                connectionType = EventTracker.TrackedConnectionType.MOSH;
                            } else if (connection.getSshProperties().isIsPortForwarding() != null &&
                                    connection.getSshProperties().isIsPortForwarding()) {
                                connectionType = EventTracker.TrackedConnectionType.PORT_FORWARDING;
                            }
                        }
                        ActiveSessions.getInstance()
                                .addConnection(connection, connectionType.toString());
                    } else {
                        ActiveSessions.getInstance()
                                .addConnection(connection, EventTracker.TrackedConnectionType.SNIPPET.toString());
                    }

                    startSnippet((TerminalSession) session, connectionProperties);
                    // Like the snippet call above, this line allows missing ssh properties, in
                    // which case the terminal is shown.
                    needShowTerminal = connectionProperties == null || connectionProperties.isNeedShowTerminal();
                    break;
                case local:
                    if (!mIsOnlySnippet) {
                        ActiveSessions.getInstance().addConnection(connection, EventTracker.TrackedConnectionType.LOCAL.toString());
                    }
                    startSnippet((TerminalSession) session, connection.getLocalProperties());
                    needShowTerminal = connection.getLocalProperties().isNeedShowTerminal();
                    break;
                case telnet:
                    if  (!mIsOnlySnippet) {
                        ActiveSessions.getInstance().addConnection(connection, EventTracker.TrackedConnectionType.TELNET.toString());
                    }
                    break;
            }

            // Autocomplete is switched on only when the feature is available and the preference
            // for new connections is set; that preference defaults to true. The key state is saved
            // as the ordinal of Pressed, so reordering the KeyState constants would change the
            // meaning of values already saved.
            if (AppSettings.getInstance().isAutocompleteAvailable()) {
                SharedPreferences preferences = AppSettings.getInstance().getPreferences();
                boolean isAutocompleteEnabledForNewSession = preferences.getBoolean(mContext.getString(R.string.settings_key_enable_ac_for_new_connection), true);
                if (isAutocompleteEnabledForNewSession) {
                    int state = KeyTextView.KeyState.Pressed.ordinal();
                    preferences.edit().putInt("key_autocomplete_state", state).apply();
                    EventBusProvider.getBus().post(new AutocompleteEnabledEvent());
                }
            }


            // This builds the same intent as openActiveTerminalSession, but uses the listener's
            // context. When needShowTerminal is false, the session keeps running without the
            // terminal screen opening.
            if (needShowTerminal) {
                Bundle bundle = new Bundle();

                Intent intent = new Intent(mContext, TerminalActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtra("parameter_history", mSessionId).putExtras(bundle);

                mContext.startActivity(intent);
            }
        }

        /**
         * Sends nothing unless snippets are enabled, autocomplete is available, the properties are
         * non-null and the snippet's script is non-empty. The output listener is installed before
         * the script is sent. Output such as "0" or "127" is stored as that exit code, while "ok"
         * or empty output stores Integer.MIN_VALUE.
         */
        private void startSnippet(TerminalSession session, ConnectionProperties properties) {
            if (AppSettings.getInstance().isSnippetEnabled() &&
                    AppSettings.getInstance().isAutocompleteAvailable() &&
                    properties != null) {
                SnippetItem snippet = properties.getStartupSnippet();
                if (snippet != null && !TextUtils.isEmpty(snippet.getScript())) {
                    String startupScript = snippet.getScript();
                    // Session output is stored as the snippet's exit code when it is numeric
                    session.setOutputListener((data) -> {
                        SnippetExecutionResult snippetExecutionResult = SessionManager.getInstance().getSnippetExecutionResult(mSessionId);
                        if (snippetExecutionResult != null) {
                            if (!TextUtils.isEmpty(data) && TextUtils.isDigitsOnly(data)) {
                                snippetExecutionResult.setExitCode(Integer.valueOf(data));
                            } else {
                                snippetExecutionResult.setExitCode(Integer.MIN_VALUE);
                            }
                            SessionManager.getInstance().putSnippetExecutionResult(mSessionId, snippetExecutionResult);
                        }
                    });
                    // When the snippet is marked execute, a newline is appended so the shell runs
                    // it. Otherwise the script is only typed at the prompt.
                    if (snippet.isExecute()) {
                        session.sendText(startupScript + "\n");
                    } else {
                        session.sendText(startupScript);
                    }
                }
            }
        }

        /**
         * A failed connect updates only the host's interaction date. The recent connection date
         * and the use counter stay unchanged, no HistoryUpdatedEvent is posted and no terminal
         * opens.
         */
        @Override
        public void onSessionConnectFailed(int reason) {
            SessionStorageService sessionStorageService = SessionManager.getInstance().mSessionStorageService;
            if (sessionStorageService == null) {
                return;
            }
            TerminalConnectionHolder holder = sessionStorageService.mTerminalSessions.get(mSessionId);
            if (holder == null) {
                return;
            }
            final Connection connection = holder.getConnection();
            if (connection == null) {
                return;
            }

            DbAdapterAbstract adapter =
                    AdapterRegistry.getInstance().getHostsDbAdapter();
            if (connection.getHostId() != null) {
                HostDBModel itemByLocalId = (HostDBModel) adapter.getItemByLocalId(connection.getHostId());
                if (itemByLocalId != null) {
                    itemByLocalId.setInteractionDate(DateTimeUtils.formatDateTime(new Date()));
                    adapter.editByLocalId(itemByLocalId.getIdInDatabase(), itemByLocalId.toContentValues());
                }
            }
        }

        /**
         * Disconnects need no handling in this listener.
         */
        @Override
        public void onSessionDisconnected(SessionBase session) {

        }

        private SessionCreatedListener(Context context, final Connection connection, final int sessionId, boolean isOnlySnippet) {
            mContext = context;
            mSessionId = sessionId;
            mIsOnlySnippet = isOnlySnippet;
        }
    }

    /**
     * For an SSH host with a saved chain, found by its SSH config's database id, this returns the
     * first host in the chain, because that is the machine contacted first. Otherwise, including
     * for null or non-SSH hosts, it returns the host unchanged.
     */
    private static Host getFirstHostIfTargetIsJump(Host targetHost) {
        if (targetHost != null && targetHost.getType() == ConnectionType.ssh) {
            ChainingHost chainingHost = AdapterRegistry.getInstance().getChainHostsDbAdapter()
                    .getChainHostAppModelByConfigId(targetHost.getSafeSshProperties().getDbId());
            if (chainingHost != null && chainingHost.getHostList().size() > 0) {
                return (Host) chainingHost.getHostList().get(0);
            }
        }

        return targetHost;
    }

    // Config is a comma-separated list of "port" or "port:TCP|UDP|P" entries
    public static void portKnocking(Host host, String config, PortKnocker.KnockListener listener) {
        Host firstHost = getFirstHostIfTargetIsJump(host);
        PortKnocker knocker = new PortKnocker(firstHost.getHost());

        List<KnockType> knockConfig = new ArrayList<>();
        String[] ports = config.split(",");
        for (String portStr : ports) {
            String[] set = portStr.split(":");
            // A lone ":" splits to an empty array, because String.split drops trailing empty
            // strings, so such an entry is skipped.
            if (set.length > 0) {
                int port = Integer.parseInt(set[0].trim());
                if (set.length == 2) {
                    String protocol = set[1].trim();
                    if (protocol.equalsIgnoreCase("TCP")) {
                        knockConfig.add(new TcpKnock(port));
                    } else if (protocol.equalsIgnoreCase("UDP")) {
                        knockConfig.add(new UdpKnock(port));
                    } else if (protocol.equalsIgnoreCase("P")) {
                        knockConfig.add(new PauseKnock(port));
                    } else {
                        return;
                    }
                } else {
                    knockConfig.add(new TcpKnock(port));
                }
            }
        }

        // The array keeps the list's order, and that order is the order in which the knocker
        // knocks.
        KnockType[] requests = new KnockType[knockConfig.size()];
        requests = knockConfig.toArray(requests);

        knocker.knock(listener, requests);
    }

    /**
     * Works only on a Host that has a group, and changes that host in place. The group's resolved
     * type decides what is merged: telnet uses the Telnet merger, ssh uses HostItemLoader, and
     * both_ssh_telnet runs the SSH load first and then the Telnet merge. Any other type, and any
     * connection that is not a Host, is left untouched.
     */
    public static void mergeGroupConfig(Connection connection) {
        if (connection instanceof Host) {
            Host host = (Host)connection;
            if (host.getGroup() != null) {
                ConnectionType resolvedConnection = ConnectionTypeResolver.resolve(host.getGroup().getIdInDatabase());
                switch (resolvedConnection) {
                    case telnet:
                        TelnetGroupConfigMerger.merge(host);
                        break;
                    case ssh:
                        HostItemLoader.load(host);
                        break;
                    case both_ssh_telnet:
                        HostItemLoader.load(host);
                        TelnetGroupConfigMerger.merge(host);
                        break;
                    default:
                        break;

                }
            }
        }
    }
}
