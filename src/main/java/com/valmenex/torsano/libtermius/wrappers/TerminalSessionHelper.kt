/*
 * Creates, connects and tears down terminal sessions (SSH shell, Mosh, Telnet and local shell) and
 * keeps them in the storage service's session map, keyed by an integer session id.
 * createTerminalSession is the entry point. It builds SshOptions around a result listener whose
 * prompt callbacks (connection type, identity, passphrase, host chain, retry) call
 * createTerminalSession again with an updated connection. It then picks a transport creator and
 * sends it through a TerminalSessionFactory into connectLibTorsanoTerminalSession, which installs
 * the state listener and starts the connection. Shared state is the SessionManager singleton's
 * mSessionStorageService, which may be null, so most methods check it first. Teardown runs through
 * disconnectTerminalSession, removeTerminalSession and deleteTerminalSession, which clear the map,
 * notifications and event-bus state.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport
import com.valmenex.terminal.transport.ssh.exec.OnErrorListener
import com.valmenex.terminal.transport.ssh.exec.OnResultListener
import com.valmenex.terminal.utils.LoggerUtils
import com.valmenex.torsano.libtermius.Keygen
import com.valmenex.torsano.libtermius.ProxyOptions
import com.valmenex.torsano.libtermius.PtyOptions
import com.valmenex.torsano.libtermius.SshAgentPromptRequest
import com.valmenex.torsano.libtermius.wrappers.arch.StartMoshExecCommand
import com.valmenex.torsano.libtermius.wrappers.options.AgentOptions
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import com.valmenex.torsano.libtermius.wrappers.options.TelnetOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AdapterRegistry
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TorsanoApplication
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel
import com.server.auditor.ssh.client.terminal.config.TerminalConfig
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator
import com.server.auditor.ssh.client.sessions.factory.terminal.TerminalSessionFactory
import com.server.auditor.ssh.client.sessions.factory.local.shell.LocalSessionCreator
import com.server.auditor.ssh.client.terminal.transports.factories.mosh.DefaultMoshFactory
import com.server.auditor.ssh.client.terminal.transports.factories.mosh.MoshFactory
import com.server.auditor.ssh.client.terminal.transports.factories.telnet.TelnetFactory
import com.server.auditor.ssh.client.history.ConnectionStatus
import com.server.auditor.ssh.client.history.HistoryUpdatedEvent
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.BaseConnection
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.models.proxy.ProxyType
import com.server.auditor.ssh.client.icons.OsIconProvider
import com.server.auditor.ssh.client.ui.SessionEventListener
import com.server.auditor.ssh.client.sessions.events.ConnectionsChangedEvent
import com.server.auditor.ssh.client.sessions.events.LogLineEvent
import com.server.auditor.ssh.client.sessions.events.SessionClosedEvent
import com.server.auditor.ssh.client.ui.events.SessionCreatedEvent
import com.server.auditor.ssh.client.ui.terminal.TerminalConnectionHolder
import com.server.auditor.ssh.client.sessions.storage.notifications.NotificationType
import com.server.auditor.ssh.client.ssh.terminal.autocomplete.CompletionUpdater
import com.server.auditor.ssh.client.utils.EventBusProvider
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions
import c.c.terminal.ScreenStates
import terminal.session.TerminalSession
import session.core.SessionStateListener
import app.terminal.core.session.base.type.SessionType
import session.core.TerminalSession as QTerminalSession
import app.torsano.model.TerminalType
import app.torsano.model.ConnectionType as TransportType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.core.Logger

/**
 * Holds no session data itself apart from the race logger. Every session, connection and
 * notification is reached through SessionManager.getInstance() by session id, so a lookup can
 * return null once another path has removed the session.
 */
class TerminalSessionHelper : SessionHelper<TerminalConnectionHolder>() {
    companion object {
        /**
         * Used only when the connection's own moshServerCommand is null or empty. Its output line
         * is parsed by the result listener in execStartMoshServer.
         */
        private const val MOSH_SERVER_COMMAND_DEFAULT = "mosh-server new -s -l LANG=en_US.UTF-8"

        /**
         * Tag written with every LoggerUtils entry that goes into sessionsRaceLogger.
         */
        private val TAG = "TerminalSessionHelper"
    }

    /**
     * Holds connection order and connection state for debugging. Mainly for debugging disconnect race
     */
    private lateinit var sessionsRaceLogger: StringBuilder

    private var lastConnectionId = -1

    /**
     * Must be called before onConnect, deleteTerminalSession or removeAllTerminalSessions log
     * anything, because the field is lateinit and reading it unset throws. The caller keeps the
     * same StringBuilder, so it can read the appended trace later.
     */
    fun setSessionsRaceLogger(sessionsRaceLogger: StringBuilder) {
        this.sessionsRaceLogger = sessionsRaceLogger
    }

    /**
     * Prepares a freshly created session and starts it. Buffer and render settings are applied and
     * the state listener is attached before connect() is called last, so no state callback can
     * fire without a listener in place. Every callback finds its connection again by id rather
     * than holding one, so it sees the current state of the storage service.
     */
    private fun connectLibTorsanoTerminalSession(
        config: TerminalConfig,
        id: Int,
        listener: SessionEventListener,
        isShowConnectionLogs: Boolean,
        options: SshOptions,
        terminalSession: TerminalSession
    ) {

        // Log lines are re-posted to the main looper, so LogLineEvent always reaches the bus on
        // the main thread. Only the second element of each logged pair is forwarded.
        if (isShowConnectionLogs) {
            terminalSession.sessionLogger.setListener { logLine ->
                Handler(Looper.getMainLooper()).post { EventBusProvider.getBus().post(LogLineEvent(logLine.second)) }
            }
        }
        // The scroll-back size comes from config.backBufferSize, and it is set before the session
        // connects.
        terminalSession.emulator.setBufferOffset(config.backBufferSize)
        terminalSession.emulator.setRenderSettings(config.renderSettings)
        terminalSession.setOnSessionStateChangedListener(object : SessionStateListener {
            override fun onConnect() {
                // If the connection has already been removed, for example by a disconnect that
                // arrived first, the whole success path is skipped.
                val connection = SessionManager.getInstance().getActiveConnection(id) ?: return
                // Status is set to success before createHistoryRecord below, so the history entry
                // records a successful connection.
                connection.connectionStatus = ConnectionStatus.success
                //success handling
                options.setConnectListener(object : SshOptions.LibTorsanoConnectListener {
                    override fun onConnect() {
                        options.setConnectListener(null)
                        // The session may have been removed between the two connect stages. In
                        // that case nothing is shown or posted and only the race error is logged.
                        if (SessionManager.getInstance().getTerminalSession(id) != null) {
                            val str = "onConnect session id %d"
                            LoggerUtils.log(
                                sessionsRaceLogger,
                                TAG,
                                String.format(str, id)
                            )

                            // A notification is shown only while the session reports isConnected.
                            // If the host has a stored row, that row's OS type is used. A local
                            // connection with no host row, or with no host id at all, uses the
                            // android icon. Any other case shows no notification here.
                            if (connection.hostId != null) {
                                val model = AdapterRegistry.getInstance().hostsDbAdapter
                                    .getItemByLocalId(connection.hostId) as HostDBModel?
                                if (terminalSession.isConnected && model != null) {
                                    SessionManager.getInstance().mSessionStorageService
                                        ?.mNotificationHelper?.showSessionNotification(
                                            connection,
                                            id,
                                            model.osModelType
                                        )
                                } else if (terminalSession
                                        .isConnected && connection.type === ConnectionType.local
                                ) {
                                    SessionManager.getInstance().mSessionStorageService
                                        ?.mNotificationHelper?.showSessionNotification(
                                            connection,
                                            id,
                                            OsIconProvider.OsModelType.android
                                        )
                                }
                            } else if (terminalSession.isConnected &&
                                connection.type === ConnectionType.local
                            ) {
                                SessionManager.getInstance().mSessionStorageService
                                    ?.mNotificationHelper?.showSessionNotification(
                                        connection,
                                        id,
                                        OsIconProvider.OsModelType.android
                                    )
                            }
                            // The UI listener hears about the connection before
                            // ConnectionsChangedEvent and SessionCreatedEvent are posted.
                            listener.onSessionConnected(terminalSession)
                            LoggerUtils.log(
                                sessionsRaceLogger,
                                TAG,
                                String.format("after start session id %d", id)
                            )
                            EventBusProvider.getBus().post(ConnectionsChangedEvent())
                            // SessionCreatedEvent carries both the connection and the live session
                            // object, so subscribers can attach to this session by id.
                            EventBusProvider.getBus().post(
                                SessionCreatedEvent(
                                    SessionType.Terminal,
                                    connection,
                                    terminalSession,
                                    id
                                )
                            )
                        } else {
                            // Reached when onConnect from options comes after the session has left
                            // the map, which is the disconnect race the logger traces.
                            Logger.error("DisconnectRace useless onConnect call")
                        }
                    }
                })
                // Only ssh, local and telnet connections report success to options and get a
                // history record. The connect listener above is already installed when onSuccess
                // runs.
                if (connection.type === ConnectionType.ssh ||
                    connection.type === ConnectionType.local ||
                    connection.type === ConnectionType.telnet
                ) {
                    options.onSuccess()
                    createHistoryRecord(connection)
                }
            }

            // The UI listener is told first. The connection is captured before
            // removeTerminalSession deletes the holder, so its host-chain id and status can still
            // be read afterwards.
            override fun onDisconnect() {
                listener.onSessionDisconnected(terminalSession)
                val connection = SessionManager.getInstance().getActiveConnection(id)
                removeTerminalSession(id, true)
                // A connection that was tunnelled through a host chain carries the id of the chain
                // session, set in onChainConnected. That session is closed together with this one.
                if (connection != null && connection.safeSshProperties.hostChainSessionId != null) {
                    SessionManager.getInstance().closeHostChainSession(connection.safeSshProperties.hostChainSessionId)
                }

                // A disconnect while the status is still connecting means onConnect never ran. It
                // is reported to options as canceled, not as a failure with a log.
                if (connection != null && connection.connectionStatus === ConnectionStatus.connecting) {
                    options.onFailed("Canceled by user")
                }
            }

            // The session logger's accumulated text becomes the error shown by options and stored
            // in the connection's errorMessage. The history record is written after the status is
            // set to failed, so it stores the failure.
            override fun onFailed(e: Exception) {
                val connection = SessionManager.getInstance().getActiveConnection(id)
                if (connection != null) {
                    if (connection.type === ConnectionType.ssh ||
                        connection.type === ConnectionType.local ||
                        connection.type === ConnectionType.telnet
                    ) {
                        options.onFailed(terminalSession.sessionLogger.text)
                    }
                    connection.connectionStatus = ConnectionStatus.failed
                    connection.errorMessage = terminalSession.sessionLogger.text
                    createHistoryRecord(connection)
                    if (connection.safeSshProperties.hostChainSessionId != null) {
                        SessionManager.getInstance().closeHostChainSession(connection.safeSshProperties.hostChainSessionId)
                    }
                }
                // Removal and the listener call with code 0 happen even when the connection is
                // already gone, so the map entry never outlives a failed session.
                removeTerminalSession(id, true)
                listener.onSessionConnectFailed(0)
            }

            // Runs when the session reports new host metadata. Mosh connections and connections
            // already removed are ignored.
            override fun onMetadataUpdate() {
                val activeConnection = SessionManager.getInstance().getActiveConnection(id)
                if (activeConnection == null || activeConnection.safeSshProperties.isUseMosh) {
                    return
                }

                // The detected OS name is mapped to an icon type. A null osType passes a null name
                // to getOsModelType.
                activeConnection.osModelType = OsIconProvider.getOsModelType(terminalSession.osType?.name)
                // Telnet and MOSH transports only get the OS type set on the connection. The
                // notification refresh, the host row update and the history-command capture apply
                // to the other transports.
                if (terminalSession.transportType !== TransportType.Telnet &&
                    terminalSession.transportType !== TransportType.MOSH
                ) {
                    val osType = terminalSession.osType
                    if (terminalSession.isConnected) {
                        SessionManager.getInstance().mSessionStorageService
                            ?.mNotificationHelper?.showSessionNotification(
                                activeConnection,
                                id,
                                OsIconProvider.getOsModelType(osType?.name)
                            )
                    }
                    if (activeConnection.hostId != null) {
                        // If the host row no longer exists, the early return also skips the
                        // history-command update below.
                        val hostsDbModel = AdapterRegistry.getInstance().hostsDbAdapter
                            .getItemByLocalId(activeConnection.hostId) as HostDBModel?
                            ?: return
                        hostsDbModel.osModelType = OsIconProvider.getOsModelType(terminalSession.osType?.name)
                        // The updated OS type is written back through the hosts API adapter, so
                        // the stored host keeps the detected icon.
                        AdapterRegistry.getInstance().hostsApiAdapter.putItem(hostsDbModel)
                    }
                    // The parsed shell history is stored on the connection. A CompletionUpdater
                    // built from the same list runs on a new thread, so this callback does not
                    // wait for it.
                    activeConnection.historyCommands = terminalSession.historyCommands
                    Thread(CompletionUpdater(terminalSession.historyCommands)).start()
                }
            }

            override fun onPause() {
                // The pause flag is set before the event is posted, so Mosh transport subscribers
                // that read it see the new state.
                terminalSession.isPaused = true
                EventBusProvider.getBus().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }

            override fun onResume() {
                terminalSession.isPaused = false
                EventBusProvider.getBus().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
            }
        })
        terminalSession.connect()
    }

    /**
     * Telnet and local connections read their own property blocks. Every other type, including
     * none, falls back to the SSH properties. Local properties may be null, which gives a null
     * charset.
     */
    private fun charsetOf(connection: Connection): String? = when (connection.type) {
        ConnectionType.telnet -> connection.safeTelnetProperties.charset
        ConnectionType.local -> connection.getLocalProperties()?.charset
        else -> connection.safeSshProperties.charset
    }

    /**
     * Saves a snapshot of the connection's current state, including its status, as a history entry
     * and asks for a sync. Callers set connectionStatus first because the model is built from the
     * connection as it is at this moment.
     */
    internal fun createHistoryRecord(connection: ActiveConnection) {
        val entity = LastConnectionDbModel(connection)
        AdapterRegistry.getInstance().historyApiAdapter.add(entity)
        AppSettings.getInstance().requestSync()
    }

    /**
     * Same steps as createSshShellTerminalSession, but the creator is never null. It is called on
     * the main looper from execStartMoshServer once the mosh server has reported its port and key.
     */
    internal fun createMoshTerminalSession(
        creator: SessionCreator<QTerminalSession>,
        id: Int,
        parameters: TerminalConfig,
        connection: Connection,
        options: SshOptions,
        listener: SessionEventListener,
        isShowConnectionLogs: Boolean
    ) {
        // The factory gets the session id as a Long along with the screen size in cells and pixels
        // and the resolved color scheme. The creator supplies the transport.
        val factory = TerminalSessionFactory(
            id.toLong(),
            SessionManager.getInstance().mSessionStorageService,
            parameters.columns,
            parameters.rows,
            parameters.screenWidth,
            parameters.screenHeight,
            ScreenStates.getColorScheme(parameters.colorScheme), creator
        )
        // A null or empty charset falls back to "UTF-8". For example, a Telnet connection with no
        // charset set gets "UTF-8".
        var encoding =
            if (TextUtils.isEmpty(charsetOf(connection))) "UTF-8" else charsetOf(connection)
        factory.setDirectory(encoding)
        // The emulation name is lower-cased before lookup, so "XTERM-256COLOR" and
        // "xterm-256color" resolve to the same TerminalType.
        val emulation: String = parameters.emulation.lowercase()
        factory.setSessionType(TerminalType.fromValue(emulation))
        factory.setFontSize(parameters.fontSize)
        factory.setSaveToStorage(true)
        var terminalSession: TerminalSession? = null
        // If creation throws, only SSH connections get the localized failure message through
        // options. The UI listener always gets code 0, the exception goes to Crashlytics, and
        // nothing is connected.
        try {
            terminalSession = factory.create()
        } catch (e: Exception) {
            e.printStackTrace()
            if (connection.type === ConnectionType.ssh) {
                options.onFailed(
                    TorsanoApplication.getAppContext()
                        .getString(R.string.failed_on_create_terminal_session)
                )
            }
            listener.onSessionConnectFailed(0)
            Crashlytics.logException(e)
        }

        // Only a session that was created successfully gets a state listener and a connect call.
        if (terminalSession != null) {
            connectLibTorsanoTerminalSession(
                parameters,
                id,
                listener,
                isShowConnectionLogs,
                options,
                terminalSession
            )
        }
    }

    /**
     * Shared path for Telnet, plain SSH shell and local shell sessions. The creator may be null,
     * which the fallback branch of createTerminalSession passes. The factory setup and failure
     * handling match createMoshTerminalSession step for step.
     */
    private fun createSshShellTerminalSession(
        creator: SessionCreator<QTerminalSession>?,
        id: Int,
        parameters: TerminalConfig,
        connection: Connection,
        options: SshOptions,
        listener: SessionEventListener,
        isShowConnectionLogs: Boolean
    ) {

        val factory = TerminalSessionFactory(
            id.toLong(),
            SessionManager.getInstance().mSessionStorageService,
            parameters.columns,
            parameters.rows,
            parameters.screenWidth,
            parameters.screenHeight,
            ScreenStates.getColorScheme(parameters.colorScheme),
            creator
        )
        // A null or empty charset becomes "UTF-8", the same rule as in the Mosh path.
        factory.setDirectory(if (TextUtils.isEmpty(charsetOf(connection))) "UTF-8" else charsetOf(connection))
        val emulation: String = parameters.emulation.lowercase()
        factory.setSessionType(TerminalType.fromValue(emulation))
        factory.setFontSize(parameters.fontSize)
        factory.setSaveToStorage(true)
        var terminalSession: TerminalSession? = null
        // A failure inside create() is reported once to the listener with code 0 and, for SSH
        // only, to options as well.
        try {
            terminalSession = factory.create()
        } catch (e: Exception) {
            e.printStackTrace()
            if (connection.type === ConnectionType.ssh) {
                options.onFailed(
                    TorsanoApplication.getAppContext().getString(R.string.failed_on_create_terminal_session)
                )
            }
            listener.onSessionConnectFailed(0)
            Crashlytics.logException(e)
        }

        if (terminalSession != null) {
            connectLibTorsanoTerminalSession(
                parameters,
                id,
                listener,
                isShowConnectionLogs,
                options,
                terminalSession
            )
        }
    }

    /**
     * Drops the map entry for the id and logs which storage service instance it came from. It
     * refreshes the closed-connection notification only when asked. notifyConnectionsChanged runs
     * even when the storage service is null.
     */
    private fun deleteTerminalSession(id: Int, isForceNotify: Boolean) {
        val mSessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (mSessionStorageService != null) {
            mSessionStorageService.mTerminalSessions.delete(id)
            val str = "delete session id %d in %s"
            LoggerUtils.log(
                sessionsRaceLogger, TAG,
                String.format(str, id, SessionManager.getInstance().sessionStorageServiceString)
            )
            if (isForceNotify) {
                mSessionStorageService.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
            }
        }
        notifyConnectionsChanged()
    }

    /**
     * Mosh start-up has two phases. First, an exec session over SSH runs the mosh server command.
     * Then its output is parsed and, on success, the real Mosh terminal session is created with
     * the same id. Failures in either phase remove the session without a notification update and
     * report through options.
     */
    private fun execStartMoshServer(
        connection: Connection,
        parameters: TerminalConfig,
        id: Int,
        listener: SessionEventListener,
        isShowConnectionLogs: Boolean,
        options: SshOptions
    ) {
        // A custom moshServerCommand on the connection replaces the default only when it is
        // non-empty.
        val moshServerCommand =
            if (!TextUtils.isEmpty(connection.safeSshProperties.moshServerCommand)) connection.safeSshProperties.moshServerCommand else MOSH_SERVER_COMMAND_DEFAULT
        val command = StartMoshExecCommand(moshServerCommand,
            true,
            object : OnResultListener {
                // The output is trimmed and split on runs of whitespace, and exactly four tokens
                // are required. For example, "MOSH CONNECT 60001 KEY" gives port "60001" from
                // index 2 and key "KEY" from index 3. Any other token count is treated as an
                // error.
                override fun onResult(msg: String?): Boolean {
                    if (!TextUtils.isEmpty(msg)) {
                        val parsedString = msg!!.trim { it <= ' ' }
                            .split("\\s+".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        if (parsedString.size == 4) {
                            val port = parsedString[2]
                            val key = parsedString[3]

                            // The Mosh session is created on the main looper, with a MoshFactory
                            // holding the connection host plus the parsed port and key.
                            Handler(Looper.getMainLooper()).post {
                                createMoshTerminalSession(
                                    MoshFactory(connection.host, port, key),
                                    id,
                                    parameters,
                                    connection,
                                    options,
                                    listener,
                                    isShowConnectionLogs
                                )
                            }
                            return true
                        }
                    }
                    // Reached for empty output or a token count other than four. The session is
                    // removed without refreshing the notification, and the localized
                    // mosh_server_error is shown.
                    removeTerminalSession(id, false)
                    options.onFailed(AdapterRegistry.getInstance().resources.getString(R.string.mosh_server_error))
                    return false
                }
            },
            object : OnErrorListener {
                override fun onError(errorType: Int, errorCode: Int, message: String) {
                    // Only errorType 2 is handled. Any other error type leaves the session in
                    // place and reports nothing.
                    if (errorType == 2) {
                        removeTerminalSession(id, false)
                        options.onFailed(
                            message +
                                    "\n\nError type: " + errorType + "\nError code: " + errorCode
                        )
                    }
                }
            }
        )

        // The exec session reuses the terminal session's id and gets no event listener, so its
        // result reaches this helper only through the command's listeners.
        SessionManager.getInstance().execSessionHelper.createExecSession(
            connection, command, id, null, parameters, isShowConnectionLogs
        )
        // A factory with the same id and screen settings is built around DefaultMoshFactory and
        // created once. Its result is not kept, and any exception from create() is dropped.
        var factory = TerminalSessionFactory(
            id.toLong(),
            SessionManager.getInstance().mSessionStorageService,
            parameters.columns,
            parameters.rows,
            parameters.screenWidth,
            parameters.screenHeight,
            ScreenStates.getColorScheme(parameters.colorScheme),
            DefaultMoshFactory()
        )
        val emulation: String = parameters.emulation.lowercase()
        factory.setSessionType(TerminalType.fromValue(emulation))
        factory.setFontSize(parameters.fontSize)
        try {
            factory.create()
        } catch (e: Exception) {
        }
    }

    /**
     * Parses the JSON object in environmentVariables into a String map. For example, {"LANG":"C"}
     * gives one entry. A null or empty value, which makes Gson return null, gives an empty
     * HashMap, and so does malformed JSON, which is also logged to Crashlytics.
     */
    private fun getEnvVariablesMap(properties: SshProperties): Map<String, String> {
        val type = object : TypeToken<Map<String, String>>() {
        }.getType()
        val envVariablesMapJSON = properties.environmentVariables
        try {
            val gson = Gson()
            val result: Map<String, String>? = gson.fromJson(envVariablesMapJSON, type)
            if (result != null) {
                return result
            }
        } catch (e: Throwable) {
            Crashlytics.logException(e)
        }
        return HashMap()
    }

    /**
     * Empties the whole session map without calling disconnect on any session. It then refreshes
     * the closed notification and notifies listeners.
     */
    private fun removeAllTerminalSessions() {
        val str = "clear sessions list"
        LoggerUtils.log(sessionsRaceLogger, TAG, String.format(str))
        var mSessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (mSessionStorageService != null) {
            mSessionStorageService.mTerminalSessions?.clear()
        }
        mSessionStorageService = SessionManager.getInstance().mSessionStorageService
        mSessionStorageService?.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
        notifyConnectionsChanged()
    }

    /**
     * Disconnects every session except local ones and Mosh ones. Each disconnectTerminalSession
     * call only queues work on the main thread, so iterating the map by position stays valid while
     * the loop runs. The collected ids are removed from the map later, in a separate main-thread
     * coroutine.
     */
    fun closeAllRemoteTerminalSessions() {
        try {
            if (SessionManager.getInstance().mSessionStorageService == null ||
                SessionManager.getInstance().mSessionStorageService.mTerminalSessions.size() == 0
            ) {
                return
            }
            val list: MutableList<Int> =
                ArrayList(SessionManager.getInstance().mSessionStorageService.mTerminalSessions.size())
            for (i in 0 until SessionManager.getInstance().mSessionStorageService.mTerminalSessions.size()) {
                // The map is walked by position: keyAt(i) gives the session id at position i, and
                // the holder is read by that id.
                val id = SessionManager.getInstance().mSessionStorageService.mTerminalSessions.keyAt(i)
                val holder =
                    SessionManager.getInstance().mSessionStorageService.mTerminalSessions[id]
                val connection = holder.connection
                if (connection != null) {
                    // Local sessions are kept. Non-local sessions with Mosh enabled are also
                    // skipped, so they survive this call.
                    if (connection.type !== ConnectionType.local) {
                        if (connection.safeSshProperties.isUseMosh) {
                            continue
                        }
                        disconnectTerminalSession(id, true)
                        list.add(id)
                    }
                }
            }
            // Map removal, the notification refresh and the change notice run on the main
            // dispatcher after this method returns. HistoryUpdatedEvent below is posted right
            // away.
            CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
                for (id in list) {
                    SessionManager.getInstance().mSessionStorageService?.mTerminalSessions?.remove(id)
                }

                SessionManager.getInstance().mSessionStorageService?.updateNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED)
                notifyConnectionsChanged()
            }
            EventBusProvider.getBus().post(HistoryUpdatedEvent())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmOverloads
    fun createTerminalSession(
        connection: Connection,
        parameters: TerminalConfig,
        id: Int,
        onSessionCreatedListener: SessionEventListener,
        isShowConnectionLogs: Boolean,
        isOnlySnippet: Boolean,
        hostChainKnownHost: String? = null
    ) {
        // Each prompt result either cancels or builds an updated connection, stores it under the
        // same id and calls createTerminalSession again. Only onRetry allocates a new id. If the
        // storage service has gone away, each callback falls back to onCancel.
        val listener: SshOptions.LibTorsanoResultListener = object : SshOptions.LibTorsanoResultListener {
            override fun onChainConnected(sessionId: Int?, port: Int) {
                val storageService = SessionManager.getInstance().mSessionStorageService
                if (storageService == null) {
                    onCancel()
                    return
                }
                //update connection
                val activeConnection = ActiveConnection(connection.cloneConnection())
                activeConnection.safeSshProperties.hostChainSessionId = sessionId
                activeConnection.host = "127.0.0.1"
                activeConnection.safeSshProperties.port = port
                storageService.updateActiveConnection(id, activeConnection)
                //create terminal connection
                createTerminalSession(
                    activeConnection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet,
                    String.format("[%s]:%s", connection.host, connection.safeSshProperties.port ?: 22)
                )
            }

            // The local connection is looked up by id and shadows the captured parameter. The
            // listener gets code 0 before the asynchronous disconnect is queued.
            override fun onCancel() {
                val connection = SessionManager.getInstance().getActiveConnection(id)
                if (connection != null) {
                    connection.connectionStatus = ConnectionStatus.canceled
                }
                onSessionCreatedListener.onSessionConnectFailed(0)
                disconnectTerminalSession(id, true)
                EventBusProvider.getBus().post(HistoryUpdatedEvent())
            }

            // Unlike the other callbacks, this one changes the captured connection in place and
            // stores it by casting it to ActiveConnection, so the connection passed to
            // createTerminalSession must be an ActiveConnection for this prompt.
            override fun onConnectionTypeSelected(connectionType: ConnectionType, isUsePasswordLogin: Boolean) {
                val storageService = SessionManager.getInstance().mSessionStorageService
                if (storageService == null) {
                    onCancel()
                    return
                }
                updateConnectionByType(connection, connectionType, isUsePasswordLogin)
                storageService.updateActiveConnection(id, connection as ActiveConnection)
                //create terminal connection
                createTerminalSession(
                    connection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet
                )
            }

            // The id parameter shadows the session id. It is handed to
            // allocateNextTerminalSessionId together with the captured connection, and the new
            // attempt runs under the id that call returns.
            override fun onRetry(id: Int?) {
                val sessionId =
                    SessionManager.getInstance().allocateNextTerminalSessionId(id, connection)
                createTerminalSession(
                    connection,
                    parameters,
                    sessionId,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet
                )
            }

            // The identity is applied to a cloned connection through getClonedConnection.
            // hostChainKnownHost is carried forward, so a retried chained connection still checks
            // the original host.
            override fun onSetIdentity(identity: Identity) {
                val storageService = SessionManager.getInstance().mSessionStorageService
                if (storageService == null) {
                    onCancel()
                    return
                }
                //update connection
                val activeConnection = ActiveConnection(getClonedConnection(identity, connection))
                storageService.updateActiveConnection(id, activeConnection)
                //create terminal connection
                createTerminalSession(
                    activeConnection,
                    parameters,
                    id,
                    onSessionCreatedListener,
                    isShowConnectionLogs,
                    isOnlySnippet,
                    hostChainKnownHost
                )
            }

            // The passphrase is set on the clone's SSH key. A connection without a key cannot take
            // a passphrase, so that case cancels the attempt.
            override fun onSetPassphrase(passphrase: String) {
                val storageService = SessionManager.getInstance().mSessionStorageService
                if (storageService == null) {
                    onCancel()
                    return
                }
                //update connection
                val activeConnection = ActiveConnection(connection.cloneConnection())
                val clonedSshProperties = activeConnection.safeSshProperties
                val sshKey = clonedSshProperties.sshKey
                if (sshKey != null) {
                    sshKey.passphrase = passphrase
                    storageService.updateActiveConnection(id, activeConnection)
                    //create terminal connection
                    createTerminalSession(
                        activeConnection,
                        parameters,
                        id,
                        onSessionCreatedListener,
                        isShowConnectionLogs,
                        isOnlySnippet,
                        hostChainKnownHost
                    )
                } else {
                    onCancel()
                }
            }
        }
        // With no storage service, nothing is created and no listener callback fires.
        val storageService = SessionManager.getInstance().mSessionStorageService
        if (storageService != null) {
            val options = SshOptions(
                connection,
                listener,
                storageService.mInfoActivityController,
                id,
                true,
                isShowConnectionLogs
            )
            options.setHostChainKnownHost(hostChainKnownHost)
            // Keep-alive settings are copied from the terminal config into the options before any
            // transport is chosen.
            options.setKeepAliveInterval(parameters.keepAliveInterval)
            options.setKeepAliveWantReply(parameters.keepAliveMaxCount)
            //only pro can use forwarding
            val canUsePort = AppSettings.getInstance().isProMode()
            if (!canUsePort) {
                connection.safeSshProperties.setUseAgentForwarding(false)
                connection.safeSshProperties.proxy = null
            }
            if (isShowConnectionLogs) {
                options.showConnectionLogs()
            }
            //prompt connection data if need
            if (connection.type == null || connection.type === ConnectionType.none ||
                connection.type === ConnectionType.both_ssh_telnet
            ) {
                // When the type is missing or ambiguous, the user is prompted and this pass ends.
                // onConnectionTypeSelected starts the next pass with the chosen type.
                options.onPromptConnectionType()
                return
            }
            // An SSH connection that fails validateLibTorsanoConnection stops here without
            // creating a session.
            if (connection.type === ConnectionType.ssh && !validateLibTorsanoConnection(
                    connection,
                    options
                )
            ) {
                return
            }
            //create terminal connection according to connection type
            when (connection.type) {
                // These types already returned at the prompt check above.
                ConnectionType.none,  // nothing
                ConnectionType.both_ssh_telnet -> {}
                // Empty identity fields become null, so TelnetOptions gets no credentials rather
                // than empty strings. The port defaults to 23 when it is not set.
                ConnectionType.telnet -> {
                    val properties = connection.safeTelnetProperties
                    val identity = properties.identity
                    val username =
                        if (identity != null && !TextUtils.isEmpty(identity.username)) identity.username else null
                    val password =
                        if (identity != null && !TextUtils.isEmpty(identity.password)) identity.password else null
                    val host = connection.host
                    val port = if (properties.port != null) properties.port else 23
                    val encoding: String = parameters.emulation.lowercase()
                    val telnetOptions = TelnetOptions(username, password, host, port, encoding)
                    val creator = TelnetFactory(telnetOptions)
                    ActiveSessions.getInstance().trackStart(connection, "Telnet")
                    createSshShellTerminalSession(
                        creator,
                        id,
                        parameters,
                        connection,
                        options,
                        onSessionCreatedListener,
                        isShowConnectionLogs
                    )
                }
                ConnectionType.ssh -> {
                    // Specify session type here
                    var sessionTypeLabel: String? = "SSH"
                    val properties = connection.safeSshProperties
                    if (isOnlySnippet) {
                        sessionTypeLabel = "Snippet"
                    } else {
                        val isPort = properties.isIsPortForwarding() ?: false
                        if (properties.isUseMosh) {
                            sessionTypeLabel = "Mosh"
                        } else if (isPort) {
                            sessionTypeLabel = "PortForwarding"
                        }
                    }
                    // The proxy type is mapped to an integer code: socks gives 3, socks4 gives 2,
                    // and every other type gives 1. Credentials are copied only when the proxy has
                    // an identity.
                    if (properties.proxy != null) {
                        val proxy = properties.proxy
                        val proxyOptions = ProxyOptions()
                        proxyOptions.host = proxy.host
                        proxyOptions.port = proxy.port
                        if (proxy.identity != null) {
                            proxyOptions.username = proxy.identity.username
                            proxyOptions.password = proxy.identity.password
                        }
                        val type = when (proxy.type) {
                            ProxyType.socks -> 3
                            ProxyType.socks4 -> 2
                            else -> 1 // ProxyType.http
                        }
                        proxyOptions.type = type //set proxy type
                        options.proxyOptions = proxyOptions
                    }
                    // The Mosh path skips the environment, PTY, agent and host-chain setup below.
                    // execStartMoshServer builds its own exec session and terminal session.
                    if (properties.isUseMosh) {
                        execStartMoshServer(
                            connection,
                            parameters,
                            id,
                            onSessionCreatedListener,
                            isShowConnectionLogs,
                            options
                        )
                        ActiveSessions.getInstance().trackStart(connection, sessionTypeLabel)
                    } else {
                        // Environment variables and the OS-detection and history-parsing
                        // permissions from the config are attached to the shell transport.
                        val creator = ShellTransportCreator(options).apply {
                            envVariables = getEnvVariablesMap(properties)
                            canGetOsType = parameters.isHostOsPermission
                            canParseHistory = parameters.isParseHistoryPermission
                        }
                        // SshOptions also gets the UI listener so it can report session creation
                        // directly.
                        options.setOnSessionCreatedListener(onSessionCreatedListener)
                        val emulation: String = parameters.emulation
                        // The PTY gets the emulation name as configured, not lower-cased as in the
                        // factory lookup.
                        creator.ptyOptions = PtyOptions(
                            emulation,
                            parameters.columns,
                            parameters.rows
                        )
                        // An agent is configured only in pro mode. Its forwarding flag comes from
                        // the connection, and it is backed by the storage service's shared agent
                        // storage.
                        if (AppSettings.getInstance().isProMode()) {
                            creator.agentOptions = object : AgentOptions(
                                properties.isUseAgentForwarding() ?: false,
                                storageService.getSshAgentStorage()
                            ) {
                                // When the agent is enabled and the connection has a private key,
                                // that key is added to agent storage. An encrypted key whose
                                // passphrase does not decrypt it is left out. A PuTTY key is
                                // converted first and stored with a null passphrase. Any other key
                                // is stored with its own passphrase.
                                override fun onComplete(isAgentEnabled: Boolean) {
                                    if (isAgentEnabled) {
                                        val sshKey = connection.safeSshProperties.sshKey
                                        if (sshKey != null && !sshKey.privateKey.isNullOrEmpty()) {
                                            if (Keygen.checkPrivateKeyEncrypted(
                                                    sshKey
                                                        .privateKey
                                                ) &&
                                                !Keygen.checkPrivateKeyEncryptedWithPassword(
                                                    sshKey
                                                        .privateKey,
                                                    sshKey
                                                        .passphrase
                                                )
                                            ) {
                                            } else {
                                                if (Keygen.checkPrivateKeyIsPuttyKey(
                                                        sshKey
                                                            .privateKey
                                                    )
                                                ) {
                                                    val convertedKey = Keygen.generateSshKeyFromPuttyKey(
                                                        sshKey.privateKey,
                                                        sshKey.passphrase,
                                                        false
                                                    )
                                                    storageService.getSshAgentStorage()
                                                        .addKey(
                                                            convertedKey.publicKey,
                                                            convertedKey.privateKey,
                                                            null
                                                        )
                                                } else {
                                                    storageService.getSshAgentStorage().addKey(
                                                        sshKey.publicKey,
                                                        sshKey.privateKey,
                                                        sshKey.passphrase
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }

                                // Every agent prompt request is accepted automatically.
                                override fun onPrompt(request: SshAgentPromptRequest) {
                                    request.accept()
                                }
                            }
                        }
                        // The same proxy is also given to the creator. For non-pro users it was
                        // cleared above, so it is null.
                        creator.proxy = properties.proxy

                        // a configured host chain is prompted before the direct connection
                        if (AppSettings.getInstance().isProMode() &&
                            properties.hostChainSessionId == null
                        ) {
                            // A stored chain with at least one host turns this pass into a
                            // host-chain prompt. onChainConnected later re-enters with
                            // hostChainSessionId set, which skips this lookup.
                            val chainHost = AdapterRegistry.getInstance()
                                .chainHostsDbAdapter.getChainHostAppModelByConfigId(properties.dbId)
                            if (chainHost != null && chainHost.hostList.isNotEmpty()) {
                                options.onPromptHostChain(chainHost)
                                return
                            }
                        }
                        // Tracking starts only when the direct connection is really being created,
                        // not when the chain prompt is shown instead.
                        ActiveSessions.getInstance().trackStart(connection, sessionTypeLabel)
                        createSshShellTerminalSession(
                            creator,
                            id,
                            parameters,
                            connection,
                            options,
                            onSessionCreatedListener,
                            isShowConnectionLogs
                        )
                    }
                }
                ConnectionType.local -> {
                    // Without local properties, the shell path defaults to /system/bin/sh.
                    val properties = if (connection.getLocalProperties() != null) connection.getLocalProperties() else {
                        LocalProperties(
                            "/system/bin/sh"
                        )
                    }
                    val localPath = properties!!.localPath
                    ActiveSessions.getInstance().trackStart(connection, "Local")
                    createSshShellTerminalSession(
                        LocalSessionCreator(localPath),
                        id,
                        parameters,
                        connection,
                        options,
                        onSessionCreatedListener,
                        isShowConnectionLogs
                    )
                }
                else -> {
                    // Any type not matched above is started as SSH with a null creator.
                    ActiveSessions.getInstance().trackStart(connection, "SSH")
                    createSshShellTerminalSession(
                        null, id, parameters, connection, options, onSessionCreatedListener, isShowConnectionLogs
                    )
                }
            }
        }
    }

    /**
     * Queues a disconnect for every session id in the map, local and Mosh included. The map is not
     * changed during the loop because each disconnect runs later on the main thread. History
     * listeners and history sync start immediately.
     */
    fun disconnectAllTerminalSessions() {
        try {
            if (SessionManager.getInstance().mSessionStorageService == null ||
                SessionManager.getInstance().mSessionStorageService.mTerminalSessions.size() == 0
            ) {
                return
            }
            for (i in 0 until SessionManager.getInstance().mSessionStorageService.mTerminalSessions.size()) {
                val id = SessionManager.getInstance().mSessionStorageService.mTerminalSessions.keyAt(i)
                disconnectTerminalSession(id, true)
            }
            EventBusProvider.getBus().post(HistoryUpdatedEvent())
            AdapterRegistry.getInstance().syncServiceHelper.startHistorySend()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Disconnects every session whose connection's hostId equals the given connection's id.
     * Matches are collected first and disconnected afterwards. The session id used is the
     * ActiveConnection's own id converted to Int.
     */
    fun disconnectTerminalSession(connection: Connection) {
        val mSessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (mSessionStorageService == null) {
            return
        }

        val connectionToRemoveList: MutableList<BaseConnection?> =
            ArrayList(mSessionStorageService.mTerminalSessions.size())

        for (i in 0 until mSessionStorageService.mTerminalSessions.size()) {
            val id = mSessionStorageService.mTerminalSessions.keyAt(i)
            val holder =
                SessionManager.getInstance().mSessionStorageService.mTerminalSessions[id]
            val baseConnection = holder.connection
            if (baseConnection != null && baseConnection.hostId != null && baseConnection.hostId == connection.id
            ) {
                connectionToRemoveList.add(baseConnection)
            }
        }

        for (baseConnection in connectionToRemoveList) {
            val activeConnection = baseConnection as ActiveConnection
            disconnectTerminalSession(activeConnection.id.toInt(), true)
        }

        // The closed notification is refreshed even when no session matched.
        mSessionStorageService.updateNotification(
            NotificationType.NOTIFICATION_CONNECTION_CLOSED
        )
    }

    /**
     * Returns a new list on every read, in map order. Holders without a connection are skipped,
     * and a null storage service gives an empty list.
     */
    val activeTerminalConnection: List<ActiveConnection>
        get() {
            val mSessionStorageService =
                SessionManager.getInstance().mSessionStorageService
            val connections: MutableList<ActiveConnection> = ArrayList()
            if (mSessionStorageService != null) {
                for (i in 0 until mSessionStorageService.mTerminalSessions.size()) {
                    val id = mSessionStorageService.mTerminalSessions.keyAt(i)
                    val holder =
                        SessionManager.getInstance().mSessionStorageService.mTerminalSessions[id]
                    val baseConnection = holder.connection
                    if (baseConnection != null) {
                        connections.add(baseConnection)
                    }
                }
            }
            return connections
        }

    /**
     * Returns a new list of the map's keys, in map order, or an empty list when the storage
     * service is null.
     */
    val terminalSessionIds: List<Int>
        get() {
            val mSessionStorageService =
                SessionManager.getInstance().mSessionStorageService
            val ids: MutableList<Int> = ArrayList()
            if (mSessionStorageService != null) {
                for (i in 0 until mSessionStorageService.mTerminalSessions.size()) {
                    val id = mSessionStorageService.mTerminalSessions.keyAt(i)
                    ids.add(id)
                }
            }
            return ids
        }

    /**
     * An unknown id does nothing. For a known one, history listeners are told and the session
     * notification is removed only if a connection is attached. The closed event and history send
     * always happen before deleteTerminalSession drops the entry.
     */
    fun removeTerminalSession(id: Int, isUpdateNotification: Boolean) {
        val mSessionStorageService = SessionManager.getInstance().mSessionStorageService
        if (mSessionStorageService != null) {
            val holder =
                SessionManager.getInstance().mSessionStorageService.mTerminalSessions[id]
            if (holder != null) {
                val connection = holder.connection
                if (connection != null) {
                    EventBusProvider.getBus().post(HistoryUpdatedEvent())
                    mSessionStorageService.mNotificationHelper?.removeSessionNotification(connection, id)
                }
                EventBusProvider.getBus().post(SessionClosedEvent(SessionType.Terminal, id.toLong()))
                AdapterRegistry.getInstance().syncServiceHelper.startHistorySend()
                deleteTerminalSession(id, isUpdateNotification)
            }
        }
    }

    /**
     * Returns at once, and the work runs later on the main dispatcher. A live session is only
     * asked to disconnect, and its onDisconnect callback does the removal. If disconnect throws,
     * the session is removed here instead. A holder with no session, for example one still waiting
     * on a prompt, is cleaned up directly, with SessionClosedEvent posted after the entry is
     * deleted.
     */
    fun disconnectTerminalSession(id: Int, isUpdateNotification: Boolean) {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            val mSessionStorageService =
                SessionManager.getInstance().mSessionStorageService
            if (mSessionStorageService != null) {
                val holder =
                    SessionManager.getInstance().mSessionStorageService.mTerminalSessions[id]
                if (holder != null) {
                    val session = holder.session
                    val connection = holder.connection
                    if (session != null) {
                        //call disconnect and other cleaning
                        try {
                            session.disconnect()
                        } catch (e: Exception) {
                            Logger.error(e)
                            removeTerminalSession(id, isUpdateNotification)
                        }
                    } else {
                        if (connection != null) {
                            EventBusProvider.getBus().post(HistoryUpdatedEvent())
                            mSessionStorageService.mNotificationHelper?.removeSessionNotification(connection, id)
                            AdapterRegistry.getInstance().syncServiceHelper.startHistorySend()
                        }
                        deleteTerminalSession(id, isUpdateNotification)
                        EventBusProvider.getBus().post(SessionClosedEvent(SessionType.Terminal, id.toLong()))
                    }
                }
            }
        }
    }
}
