/*
 * Runs a terminal session over an SSH shell channel. The constructor builds the client from the
 * SSH options and attaches a state listener. connect() registers the shell callbacks and only then
 * starts the client, so onReady can store the RemoteTerminal and report the session connected, and
 * onData can copy each chunk to the stream given to setOutputStream. mTerminal is the shared
 * state: isConnected, write and resizeImpl read it, and closeShell clears it and sends the
 * disconnect notice only if it was still set.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.state.ClientStateListener;
import com.valmenex.torsano.libtermius.PtyOptions;
import com.valmenex.torsano.libtermius.RemoteTerminal;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.wrappers.options.AgentOptions;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.torsano.model.ConnectionType;
import app.torsano.model.OSType;
import app.torsano.model.TerminalType;
import logging.core.Logger;
import session.core.SessionLogger;
import session.core.TerminalSession;

/**
 * A terminal over an SSH shell channel: logs in, opens the shell with the pty and environment
 * asked for and copies its output to the terminal's stream. It counts as connected once the shell
 * is ready.
 */
public class ShellSessionTransport extends TerminalSession {
    private final LibTorsanoSshClient mClient;
    private final PtyOptions mPtyOptions;
    private final AgentOptions mAgentOptions;
    /**
     * Set by onReady and cleared by closeShell or onFailed from client callbacks; volatile so a
     * change made on one thread is seen on the others. Readers copy it to a local first so that a
     * clear between the null check and the call cannot hand them null.
     */
    private volatile RemoteTerminal mTerminal;
    /**
     * Stays null until setOutputStream is called; onData drops any output that arrives before
     * then.
     */
    private OutputStream mOutputStream;

    public ShellSessionTransport(SshOptions sshOptions, PtyOptions ptyOptions, AgentOptions agentOptions,
                                 Map<String, String> envVariables) {
        super(ConnectionType.SSH);
        mPtyOptions = ptyOptions;
        mAgentOptions = agentOptions;
        // The environment is stored on the options before the client is built from them.
        sshOptions.setEnvironmentVariables(envVariables);
        mClient = new LibTorsanoSshClient(sshOptions);
        mClient.setOnClientStateChangedListener(new ClientStateListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
                // A client disconnect and a shell disconnect both end in closeShell, and its null
                // guard lets only the first of them send the notice.
                closeShell();
            }

            @Override
            public void onFailed(Exception e) {
                // A failure clears the terminal without notifyOnDisconnected, so a failed session
                // reports onFail alone.
                mTerminal = null;
                notifyOnFail(e);
            }
        });
    }

    /**
     * The shell request is queued on the client before mClient.connect() starts it, so onReady
     * fires only after login and once the pty and agent options are applied.
     */
    @Override
    public void connect() {
        mClient.shell(new SshClient.IShellOptions() {
            @Override
            public PtyOptions getPtyOptions() {
                return mPtyOptions;
            }

            @Override
            public SshClient.IAgentOptions getAgentOptions() {
                return mAgentOptions;
            }

            @Override
            public void onReady(RemoteTerminal stream) {
                mTerminal = stream;
                notifyOnConnected();
            }

            @Override
            public void onData(byte[] data) {
                OutputStream out = mOutputStream;
                if (out == null) {
                    return;
                }
                try {
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    // A write error is logged and swallowed, so later chunks are still offered to
                    // the stream.
                    Logger.error(e);
                }
            }

            @Override
            public void onDisconnect() {
                closeShell();
            }
        });
        mClient.connect();
    }

    /**
     * The first call clears the terminal and notifies; any later call finds null and does nothing.
     */
    private void closeShell() {
        if (mTerminal != null) {
            mTerminal = null;
            notifyOnDisconnected();
        }
    }

    /**
     * Closes the shell channel, then the client, then calls closeShell, which notifies only if
     * neither close had already cleared the terminal through a callback.
     */
    @Override
    public void disconnect() {
        RemoteTerminal terminal = mTerminal;
        if (terminal != null) {
            terminal.close();
        }
        mClient.close();
        closeShell();
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType type) {
    }

    @Override
    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    @Override
    public SessionLogger getLogger() {
        return mClient.getLogger();
    }

    @Override
    public OSType getOSType() {
        return OSType.Unknown;
    }

    @Override
    public boolean isConnected() {
        // True only between onReady and the shell's close or a failure, not merely while the SSH
        // client is logged in.
        return mTerminal != null;
    }

    @Override
    protected boolean resizeImpl(int rows, int columns, int width, int height) {
        RemoteTerminal terminal = mTerminal;
        if (terminal == null) {
            // Before the shell is ready there is nothing to resize, so the caller gets false.
            return false;
        }
        // The remote call takes columns before rows, the reverse of this method's order: rows=24,
        // columns=80 becomes resize(80, 24, width, height).
        terminal.resize(columns, rows, width, height);
        return true;
    }

    @Override
    public void setOutputStream(OutputStream outputStream) {
        mOutputStream = outputStream;
    }

    @Override
    public void write(byte[] bytes) {
        RemoteTerminal terminal = mTerminal;
        if (terminal != null) {
            // Input written before onReady or after the shell has closed is dropped silently.
            terminal.write(bytes);
        }
    }
}
