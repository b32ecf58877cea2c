/*
 * Wraps a LibTorsanoSshClient so that one ExecCommand runs as a BaseSession of type Exec. The
 * client's connect, disconnect and failure events are forwarded to the base session's notify
 * methods. connect() first hands the client the command and its result callbacks, then opens the
 * connection; the results go to the command and, when required, to the metadata listener. The
 * history and OS type are fixed values, since no shell runs here.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.state.ClientStateListener;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.wrappers.arch.ExecCommand;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.terminal.core.session.base.type.SessionType;
import app.torsano.model.OSType;
import app.torsano.session.listener.MetaDataListener;
import session.core.BaseSession;
import session.core.SessionLogger;

/**
 * Runs one ExecCommand over its own SSH connection. The command's output is handed to the
 * command, then reported as metadata, on which the session closes when the command asks so. A
 * failed exec is handed to the command and reported the same way, so the session ends.
 */
public class ExecSessionTransport extends BaseSession {
    /**
     * The command supplies the text to run and receives the output or the error.
     */
    private final ExecCommand mCommand;
    private final LibTorsanoSshClient mClient;
    /**
     * Null until the setter is called; both result callbacks check for null before using it.
     */
    private MetaDataListener mMetaDataListener;

    public ExecSessionTransport(ExecCommand command, SshOptions sshOptions) {
        super(SessionType.Exec);
        mCommand = command;
        mClient = new LibTorsanoSshClient(sshOptions);
        // Turns the client's state events into the base session's notifications, so listeners of
        // this session see the client's connect, disconnect and failure.
        mClient.setOnClientStateChangedListener(new ClientStateListener() {
            @Override
            public void onConnected() {
                notifyOnConnected();
            }

            @Override
            public void onDisconnected() {
                notifyOnDisconnected();
            }

            @Override
            public void onFailed(Exception e) {
                notifyOnFail(e);
            }
        });
    }

    /**
     * Stores the same listener twice: once for the metadata calls made in connect(), and once as
     * the base class's state listener.
     */
    public void setOnExecSessionTransportStateChangedListerner(MetaDataListener listener) {
        mMetaDataListener = listener;
        mOnSessionTransportStateChanged = listener;
    }

    @Override
    public void connect() {
        // The exec options are handed to the client before connect() is called, so the command and
        // its callbacks are registered by the time the connection opens.
        mClient.exec(new SshClient.IExecOptions() {
            @Override
            public String getCommand() {
                return mCommand.getCommand();
            }

            @Override
            public void onComplete(int code, byte[] stdout) {
                // A null stdout becomes an empty string; the output is decoded as UTF-8 and the
                // exit code is not passed on.
                mCommand.onResult(stdout == null ? "" : new String(stdout, StandardCharsets.UTF_8));
                // Metadata is reported only when the command asks to close on its result and a
                // listener is set; otherwise the session stays as it is.
                if (mCommand.isCloseOnResult() && mMetaDataListener != null) {
                    mMetaDataListener.onMetaData();
                }
            }

            @Override
            public void onError(int type, int code, String message) {
                mCommand.onError(type, code, message);
                // Unlike onComplete, an error always reports metadata when a listener is set,
                // whatever the command asks.
                if (mMetaDataListener != null) {
                    mMetaDataListener.onMetaData();
                }
            }
        });
        mClient.connect();
    }

    @Override
    public void disconnect() {
        mClient.close();
    }

    @Override
    public SessionLogger getLogger() {
        return mClient.getLogger();
    }

    @Override
    public boolean isConnected() {
        return mClient.isConnected();
    }

    /**
     * Returns a new empty list on every call.
     */
    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    public OSType getOSType() {
        return OSType.Unknown;
    }
}
