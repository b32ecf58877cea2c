/*
 * Lets callers ask for a shell, exec or port forwarding before the login ends: the request is
 * parked and run when the options report onConnected. connect() creates the SshClient lazily and
 * hands it the SshOptions. The options were given this object in the constructor and call
 * onConnected and onDisconnected back. After the parked action runs, an SFTP channel is opened if
 * SftpOptions were set, and its stream is kept in mSftp for the file methods, which pass straight
 * through to it. close() shuts SFTP first, then the client, so the next connect() starts from a
 * fresh SshClient.
 */
package com.valmenex.torsano.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.state.ClientStateListener;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.sftp.IFileStreamController;
import com.valmenex.torsano.libtermius.sftp.IGeneralCallback;
import com.valmenex.torsano.libtermius.sftp.IListDirCallback;
import com.valmenex.torsano.libtermius.sftp.IReadFileCallback;
import com.valmenex.torsano.libtermius.sftp.IReadLinkCallback;
import com.valmenex.torsano.libtermius.sftp.IStatCallback;
import com.valmenex.torsano.libtermius.sftp.IWriteFileCallback;
import com.valmenex.torsano.libtermius.sftp.Sftp;
import com.valmenex.torsano.libtermius.wrappers.sftp.OnSftpStateChanged;
import com.valmenex.torsano.libtermius.wrappers.options.SftpOptions;
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions;

import session.core.SessionLogger;

/**
 * One connection of the native SSH client, driven by its SshOptions: connect() logs in, and the
 * channel asked for (shell, exec) is opened as soon as the login succeeded. The options report
 * connect and disconnect back here.
 */
public class LibTorsanoSshClient {
    private final SshOptions mOptions;
    private final SessionLogger mLogger = new SessionLogger();
    private SshClient mClient;
    /**
     * Set by onConnected and cleared by onDisconnected and close; volatile so isConnected, which
     * takes no lock, sees the latest value.
     */
    private volatile boolean mConnected;
    /**
     * Holds at most one action waiting for login; a second shell, exec or forwarding request made
     * before login replaces the first.
     */
    private Runnable mOnLoggedIn;
    private SftpOptions mSftpOptions;
    private OnSftpStateChanged mOnSftpStateChanged;
    /**
     * Null until the SFTP open reports code 0, and null again after close or after an open with
     * any other code.
     */
    private volatile Sftp mSftp;

    public LibTorsanoSshClient(SshOptions options) {
        mOptions = options;
        // Lets the options report the login outcome back through onConnected and onDisconnected.
        mOptions.setOptionsListener(this);
    }

    public void setOnClientStateChangedListener(ClientStateListener listener) {
        mOptions.setOnClientStateChangedListener(listener);
    }

    public SshOptions getOptions() {
        return mOptions;
    }

    public SftpOptions getSftpOptions() {
        return mSftpOptions;
    }

    public void setSftpOptions(SftpOptions sftpOptions) {
        mSftpOptions = sftpOptions;
    }

    public void setOnSftpStateChanged(OnSftpStateChanged listener) {
        mOnSftpStateChanged = listener;
    }

    public SessionLogger getLogger() {
        return mLogger;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Starts the login; returns at once, the options hear the outcome.
     */
    public synchronized void connect() {
        // Reuses the client across repeated connect() calls; close() nulls it, so a connect after
        // close builds a new one.
        if (mClient == null) {
            mClient = new SshClient();
        }
        mLogger.appendInfo("Connecting to " + mOptions.getHost() + ":" + mOptions.getPort());
        mClient.connect(mOptions);
    }

    /**
     * Opens a shell channel once logged in.
     */
    public void shell(final SshClient.IShellOptions shellOptions) {
        runWhenLoggedIn(new Runnable() {
            @Override
            public void run() {
                mClient.shell(shellOptions);
            }
        });
    }

    /**
     * Runs a command once logged in.
     */
    public void exec(final SshClient.IExecOptions execOptions) {
        runWhenLoggedIn(new Runnable() {
            @Override
            public void run() {
                mClient.exec(execOptions);
            }
        });
    }

    /**
     * Opens a port forwarding of the given SshClient type once logged in.
     */
    public void portForwarding(final int type, final SshClient.IPortForwardingOptions forwardingOptions) {
        runWhenLoggedIn(new Runnable() {
            @Override
            public void run() {
                mClient.portForwarding(type, forwardingOptions);
            }
        });
    }

    /**
     * Runs the action now when already logged in, otherwise parks it for onConnected. Both methods
     * lock this object, so an action is either run here or taken by onConnected, never parked just
     * after onConnected read the slot and then lost.
     */
    private synchronized void runWhenLoggedIn(Runnable action) {
        if (mConnected) {
            action.run();
        } else {
            mOnLoggedIn = action;
        }
    }

    public synchronized void close() {
        // The SFTP stream came from mClient.sftp, so it is shut before that client.
        if (mSftp != null) {
            mSftp.close();
            mSftp = null;
        }
        if (mClient != null) {
            mClient.close();
            // dispose follows close, and the reference is dropped so a disposed client is never
            // reused.
            mClient.dispose();
            mClient = null;
        }
        mConnected = false;
    }

    /**
     * Called by the options when the login succeeded.
     */
    public void onConnected() {
        Runnable action;
        // Takes and clears the parked action under the lock, then runs it outside the lock, so
        // other synchronized calls such as close are not blocked while the channel is opened.
        synchronized (this) {
            mConnected = true;
            action = mOnLoggedIn;
            mOnLoggedIn = null;
        }
        mLogger.appendInfo("Connected");
        if (action != null) {
            action.run();
        }
        // SFTP opens only after the parked channel request has run, and only when SftpOptions were
        // set before login.
        if (mSftpOptions != null) {
            openSftp();
        }
    }

    private void openSftp() {
        mClient.sftp(new SshClient.ISftpOptions() {
            @Override
            public void onReady(int code, Sftp stream) {
                // Any nonzero code drops the stream, so the file methods below have no channel and
                // the listener hears onFailed.
                mSftp = code == 0 ? stream : null;
                // Read once into a local so the null check and the call use the same listener.
                OnSftpStateChanged listener = mOnSftpStateChanged;
                if (listener == null) {
                    return;
                }
                if (mSftp != null) {
                    listener.onReady();
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * mSftp is set only after the SFTP open reports code 0, which is also when
     * OnSftpStateChanged.onReady fires. From then on, each SFTP method here hands its request and
     * callback straight to that stream.
     */
    public void requestRealPath(String path, IReadLinkCallback callback) {
        mSftp.realPath(path, callback);
    }

    public void listPath(String path, IListDirCallback callback) {
        mSftp.listDir(path, callback);
    }

    public void requestStat(String path, IStatCallback callback) {
        mSftp.stat(path, callback);
    }

    public void makeSftpDirectory(String path, IGeneralCallback callback) {
        mSftp.mkdir(path, callback);
    }

    public void removeFileOrDirectory(boolean isDirectory, String path, IGeneralCallback callback) {
        // Directories go to rmdir and everything else to unlink, so the caller has to say which
        // kind the path is.
        if (isDirectory) {
            mSftp.rmdir(path, callback);
        } else {
            mSftp.unlink(path, callback);
        }
    }

    public void rename(String oldPath, String newPath, IGeneralCallback callback) {
        mSftp.rename(oldPath, newPath, callback);
    }

    public void changeMode(String path, int mode, IGeneralCallback callback) {
        mSftp.chmod(path, mode, callback);
    }

    public IFileStreamController getSftpFileReader(String path, IReadFileCallback callback) {
        return mSftp.readFile(path, callback);
    }

    public IFileStreamController getSftpFileWriter(String path, int flags, IWriteFileCallback callback) {
        return mSftp.writeFile(path, flags, callback);
    }

    /**
     * Called by the options when the connection ended or failed.
     */
    public void onDisconnected() {
        // Only the flag and the log change; the client, any parked action and the SFTP stream are
        // left for close() to release.
        mConnected = false;
        mLogger.appendInfo("Disconnected");
    }
}
