/*
 * Supplies an SSH client with the parameters of one connection and turns the client's callbacks
 * into prompts and state changes. Credentials, host and port are read from the saved Connection's
 * SSH properties at construction, and setters can override them before the client reads them. Each
 * prompt stores a ConnectionAcceptor in the inner ResultReceiver and asks
 * LibTorsanoInfoActivityController to show a dialog. The dialog's answer comes back as a result
 * code on the main thread, where it fills in a field here, resolves or cancels the pending request
 * through the acceptor, or is passed on to the LibTorsanoResultListener. The client-state listener
 * must be set before onConnect, onDisconnect or onError runs, since those call it without a null
 * check.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import terminal.session.events.SessionBase;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.terminal.transport.ssh.state.ClientStateListener;
import com.valmenex.terminal.transport.ssh.auth.prompt.ConnectionAcceptor;
import com.valmenex.torsano.libtermius.KeyboardInteractiveRequest;
import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.KnownhostsRequest;
import com.valmenex.torsano.libtermius.ProxyOptions;
import com.valmenex.torsano.libtermius.SshClient;
import com.valmenex.torsano.libtermius.SshPrompt;
import com.valmenex.torsano.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.torsano.libtermius.wrappers.LibTorsanoInfoActivityController;
import com.valmenex.torsano.libtermius.wrappers.LibTorsanoSshClient;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.ui.SessionEventListener;
import com.server.auditor.ssh.client.exceptions.IllegalEncryptionStateException;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.server.auditor.ssh.client.utils.KnownHostsUtils;

import java.util.Map;

import logging.core.Logger;

/**
 * One instance belongs to one session id and is attached to every info dialog it opens, which lets
 * unlock tell its own dialog apart from another session's.
 */
public class SshOptions implements SshClient.ISshOptions {

    /** Action codes */
    public static final int RESULT_CODE_ACCEPT_CONNECTION = 1;
    public static final int RESULT_CODE_DECLINE_CONNECTION = 2;
    public static final int RESULT_CODE_SET_PASSWORD = 3;
    public static final int RESULT_CODE_SET_PASSPHRASE = 4;
    public static final int RESULT_CODE_SET_USERNAME = 5;
    public static final int RESULT_CODE_RETRY_CONNECTION = 6;
    public static final int RESULT_CODE_CLOSE_DIALOG = 7;
    public static final int RESULT_CODE_SET_KEYBOARD_INTERACTIVE = 8;
    public static final int RESULT_CODE_CLOSE_CANCELED_DIALOG = 9;
    public static final int RESULT_CODE_CONNECTION_TYPE_SELECTED = 10;
    public static final int RESULT_CODE_HOST_CHAIN_CONNECTED = 11;

    /** Extras */
    public static final String EXTRA_PASSWORD = "password";
    /**
     * Extras read from the result Bundle by the receiver; the keyboard-interactive answer also
     * travels under EXTRA_PASSWORD.
     */
    public static final String EXTRA_PASSPHRASE = "passphrase";
    public static final String EXTRA_IDENTITY = "identity";
    public static final String EXTRA_FAILED_SESSION_ID = "failed_session_id";
    public static final String EXTRA_CONNECTION_TYPE = "connection_type";
    public static final String EXTRA_SSH_USE_MOSH = "use_mosh";
    public static final String EXTRA_HOST_CHAIN_SESSION_ID = "host_chain_session_id";
    public static final String EXTRA_HOST_CHAIN_LAST_PORT = "host_chain_last_port";

    /**
     * Prefixes matched case-sensitively with startsWith against the server's prompt text in
     * showRequest, so "Password for root:" counts as a password prompt.
     */
    private static final String PROMPT_VERIFICATION_CODE = "Verification code";
    private static final String PROMPT_YUBIKEY_PAM = "YubiKey";
    private static final String PROMPT_PASSWORD = "Password";

    private HostAppModel mCurrentHost;
    private Connection mConnection;
    private int mSessionId;

    private String mUsername = "";
    private String mPassword = "";
    private String mPrivateKey = "";
    private String mPassphrase = "";
    private String mHostAddress = "";

    /**
     * Non-null only for a session reached through a host chain: the session id keeps the info
     * dialog open on RESULT_CODE_CLOSE_DIALOG, and the known-host string replaces "[host]:port" as
     * the Known Hosts key.
     */
    private Integer mHostChainSessionId = null;
    private String mHostChainKnownHost = null;

    /**
     * Answer to the latest keyboard-interactive dialog, written by the receiver on the main thread
     * and read when an acceptor resolves the request; volatile makes that write visible to
     * whichever thread reads it.
     */
    private volatile String mKeyboardInteractive = "";

    /**
     * Set by a declined or canceled dialog; once true, known-host requests are canceled and
     * onFailed reports nothing.
     */
    private volatile boolean mIsCanceled = false;
    /**
     * Cleared before each password, yes/no and keyboard-interactive prompt; nothing in this class
     * sets it to true.
     */
    private volatile boolean mIsAccepted;
    private boolean mIsConnected = false;
    private boolean mIsAuthenticated = false;
    private boolean mIsTerminalSession;
    private boolean mIsShowLogs;

    private LibTorsanoInfoReceiver mInfoReceiver;
    private LibTorsanoConnectListener mConnectListener;
    private LibTorsanoInfoActivityController mInfoActivityController;

    /**
     * Zero unless a setter changes them; the keepalive getters pass them to the client as they
     * are.
     */
    private int mKeepAliveInterval = 0;
    private int mKeepAliveWantReply = 0;
    private int mPort = 22;

    /**
     * Compared with KnownhostsRequest.getCheckResult: any value but MATCH leads to a yes/no
     * prompt, and only MISMATCH selects the changed-key wording.
     */
    static final int KNOWNHOST_CHECK_MATCH = 0;
    static final int KNOWNHOST_CHECK_MISMATCH = 1;
    static final int KNOWNHOST_CHECK_NOTFOUND = 2;
    static final int KNOWNHOST_CHECK_FAILURE = 3;

    /**
     * Told onConnected and onDisconnected only when set; onError also reports onDisconnected to
     * it.
     */
    private LibTorsanoSshClient mOptionsListener;
    private ClientStateListener mOnClientStateChanged;

    private ConnectionAcceptor mConnectionAcceptor = null;
    private SessionEventListener mOnSessionCreatedListener = null;

    private SessionBase mSession = null;

    private ProxyOptions mProxyOptions = null;

    private Map<String, String> mEnvironmentVariables = null;

    /**
     * When the connection's SSH properties are null, every credential stays an empty string and
     * the port stays 22.
     */
    public SshOptions(Connection connection, LibTorsanoResultListener resultListener,
                      LibTorsanoInfoActivityController infoActivityController, int sessionId, boolean isTerminalSession, boolean isShowLogs) {

        mConnection = connection;
        mSessionId = sessionId;
        mInfoReceiver = new LibTorsanoInfoReceiver(this, resultListener);
        mInfoActivityController = infoActivityController;
        mIsTerminalSession = isTerminalSession;
        mIsShowLogs = isShowLogs;

        // The saved host is only the starting value; after setHostAddress, known-host keys and
        // fingerprint prompts use the replacement.
        mHostAddress = connection.getHost();

        SshProperties properties = mConnection.getSshProperties();

        if (properties != null) {

            SshKeyDBModel sshKey = properties.getSshKey();
            mUsername = properties.getUser();
            mPassword = properties.getPassword();
            // A null port falls back to the SSH default, so properties without a port still give
            // 22.
            if (properties.getPort() == null) {
                mPort = 22;
            } else {
                mPort = properties.getPort();
            }

            if (sshKey != null) {
                // A PuTTY-format key is converted with its passphrase first, so getPrivateKey
                // returns the converted key while getPassphrase still returns the stored
                // passphrase.
                if (Keygen.checkPrivateKeyIsPuttyKey(sshKey.getPrivateKey())) {
                    mPrivateKey = Keygen.generateSshKeyFromPuttyKey(sshKey.getPrivateKey(),
                            sshKey.getPassphrase(), true).getPrivateKey();
                } else {
                    mPrivateKey = sshKey.getPrivateKey();
                }
                mPassphrase = sshKey.getPassphrase();
            }
        }
    }

    /**
     * Becomes true on onConnect and stays true after onDisconnect, which clears only the connected
     * flag.
     */
    public boolean isAuthenticated() {
        return mIsAuthenticated;
    }

    /**
     * Marks the session both connected and authenticated before notifying the state listener and,
     * when present, the options listener.
     */
    @Override
    public void onConnect() {
        mIsConnected = true;
        mIsAuthenticated = true;
        mOnClientStateChanged.onConnected();
        if (mOptionsListener != null) {
            mOptionsListener.onConnected();
        }
    }

    /**
     * Clears only the connected flag; the authenticated flag keeps its value.
     */
    @Override
    public void onDisconnect() {
        mIsConnected = false;
        mOnClientStateChanged.onDisconnected();
        if (mOptionsListener != null) {
            mOptionsListener.onDisconnected();
        }
    }

    /**
     * Wraps the description, type and code into one Exception; for example desc "timeout", type 2
     * and code 110 give "Disconnected with the message: timeout" followed by "error type: 2" and
     * "error code: 110" on separate lines. The connected flag is left as it was.
     */
    @Override
    public void onError(int error_type, int real_error_code, String desc) {
        mOnClientStateChanged.onFailed(new Exception("Disconnected with the " +
                "message: " + desc + "\n\nerror type: " + error_type + "\n" +
                "error code: " + real_error_code));

        if (mOptionsListener != null) {
            mOptionsListener.onDisconnected();
        }
    }

    /**
     * Handles the server's prompts in order through showRequest, and each one resolves or cancels
     * the same request with a one-element answer array.
     */
    @Override
    public void onKeyboardInteractive(KeyboardInteractiveRequest request) {
        SshPrompt[] prompts = request.getPrompts();

        for (SshPrompt prompt : prompts) {
            String promptText = prompt.getText();
            showRequest(promptText, request);
        }
    }

    /**
     * Picks the dialog by the prompt's prefix: a password prompt uses the stored password when
     * there is one, a verification-code prompt gets a fixed label, and any other prompt shows the
     * server's own text.
     */
    private void showRequest(String text, final KeyboardInteractiveRequest request) {
        if (text.startsWith(PROMPT_PASSWORD)) {
            // A null or empty password means asking the user; accept then sends whatever
            // RESULT_CODE_SET_PASSWORD last stored.
            if (TextUtils.isEmpty(getPassword())) {
                onPromptPassword("Password: ", new ConnectionAcceptor() {
                    @Override
                    public void accept() {
                        request.resolve(new String[]{getPassword()});
                        // The password is cleared after one use, so a second password prompt in
                        // the same session opens the dialog.
                        mPassword = "";
                    }

                    @Override
                    public void decline() {
                        request.cancel();
                    }
                });
            } else {
                // A saved password answers without any dialog and is then cleared, like a typed
                // one.
                request.resolve(new String[]{getPassword()});
                mPassword = "";
            }
        } else if (text.startsWith(PROMPT_VERIFICATION_CODE)) {
            // The label is fixed instead of the server's text; the answer is the value
            // RESULT_CODE_SET_KEYBOARD_INTERACTIVE last stored.
            onPromptKeyboardInteractive("Verification code: ", new ConnectionAcceptor() {
                @Override
                public void accept() {
                    request.resolve(new String[]{mKeyboardInteractive});
                }

                @Override
                public void decline() {
                    request.cancel();
                }
            });

        } else {
            // Unrecognised prompts are shown with the server's text unchanged and answered the
            // same way.
            onPromptKeyboardInteractive(text, new ConnectionAcceptor() {
                @Override
                public void accept() {
                    request.resolve(new String[]{mKeyboardInteractive});
                }

                @Override
                public void decline() {
                    request.cancel();
                }
            });
        }
    }

    /**
     * Called by the client to verify the host key. A canceled session closes its dialog and
     * cancels the request, a missing public key is reported as a failure, and a key that does not
     * match waits on the user's yes or no.
     */
    @Override
    public void onKnownhostsRequest(final KnownhostsRequest request) {

        Logger.debug("onKnownHostRequest %s", mHostAddress);

        if (mIsCanceled) {
            unlock();

            if (request != null) {
                request.cancel();
            }
            return;
        }

        final String pubkey = request.getPublicKey();
        final String fingerprint = request.getFingerprint();

        // Without a public key there is nothing to store, so the failure names only the
        // fingerprint and the request is canceled.
        if (pubkey == null) {
            onFailed("Could not get host's public key." +
                    "\n\n" + "Fingerprint is: " + request.getFingerprint());
            request.cancel();

        } else if (request.getCheckResult() != KNOWNHOST_CHECK_MATCH) {
            onPromptYesNo(getMessageForFingerprintRequest(request),
                    new ConnectionAcceptor() {
                        @Override
                        public void accept() {
                            // The key is read again at accept time. If it is gone, the failure is
                            // shown; if the session was canceled while the dialog was open,
                            // onFailed stays silent and the request is only canceled.
                            String key = request.getPublicKey();
                            if (key == null || mIsCanceled) {
                                onFailed("Could not get host's public key.\nIt seems " +
                                        "that connection has already refused.\n\n" +
                                        "Fingerprint is: " + fingerprint);
                                request.cancel();
                            } else {
                                // The key goes into Known Hosts before the client is told to
                                // continue.
                                addPublicKeyToKnownHosts(key);
                                request.resolve();
                            }
                        }

                        @Override
                        public void decline() {
                            request.cancel();
                        }
                    }
            );
        }
    }

    /**
     * Entries are keyed as "[host]:port", for example "[example.org]:2222", using the current host
     * and port, which may differ from the saved connection after setHostAddress or setPort. A
     * chain's target is keyed by its own host and port, not the loopback port it is reached on.
     */
    private void addPublicKeyToKnownHosts(String pubkey) {
        String knownHostKey = mHostChainKnownHost != null ? mHostChainKnownHost
                : String.format("[%s]:%s", getHost(), getPort());
        // Surrounding whitespace is trimmed from the key before it is saved.
        KnownHostsUtils.addKnownHost(new KnownHostsDBModel(knownHostKey, pubkey.trim()));
    }

    /**
     * MISMATCH gets the changed-key text, while NOTFOUND and FAILURE both get the
     * cannot-be-established text; both name the current host, not the saved one.
     */
    private String getMessageForFingerprintRequest(KnownhostsRequest request) {
        if (request.getCheckResult() == KNOWNHOST_CHECK_MISMATCH) {
            return "The host key of '" + this.getHost() + "' has changed since it was added to Known Hosts.\n" +
                    request.getKeyType() + " key fingerprint is " +
                    request.getFingerprint() + ".\nContinue to proceed with connection and add this key to Known Hosts.";
        }
        return "The authenticity of host '" + this.getHost() + "' can't be established.\n" +
                request.getKeyType() + " key fingerprint is " +
                request.getFingerprint() + ".\nContinue to proceed with connection and add this host to Known Hosts.";
    }

    /**
     * Registers the acceptor before the dialog opens, so the dialog's accept or decline result
     * reaches it; the text passed in becomes the dialog's data.
     */
    public void onPromptPassword(final String username, final ConnectionAcceptor callback) {
        setAccepted(false);
        mInfoReceiver.addAcceptor(callback);
        openInfoActivity("action_prompt_password", username);
    }

    public void onPromptConnectionType() {
        openInfoActivity("action_prompt_connection_type", null);
    }

    /**
     * Goes to the controller directly instead of through openInfoActivity, attaching the chaining
     * host with empty data.
     */
    public void onPromptHostChain(ChainingHost host) {
        LibTorsanoInfoActivityController.InfoActivityRequest request = new LibTorsanoInfoActivityController.InfoActivityRequest("action_prompt_host_chain",
                "", mIsTerminalSession, mIsShowLogs, this, host);

        mInfoActivityController.runOpener(request);
    }

    /**
     * Reports a failure only when the session is not canceled: it tracks the failure under a
     * screen name, shows the message in the failure dialog and logs it to Crashlytics.
     */
    public void onFailed(String message) {
        if (!isCanceled()) {
            final SshProperties properties = mConnection.getSafeSshProperties();
            ConnectionType connectionType = mConnection.getType();
            // Later checks override earlier ones, so the precedence is SFTP, then Snippet, then
            // PortForwarding, then Mosh, then the connection type; an SSH connection with both
            // mosh and port forwarding on is tracked as "PortForwarding".
            String screenName;
            if (connectionType == ConnectionType.telnet) {
                screenName = "Telnet";
            } else if (connectionType == ConnectionType.local) {
                screenName = "Local";
            } else {
                screenName = "SSH";
            }

            if (properties.isUseMosh()) {
                screenName = "Mosh";
            }

            // isIsPortForwarding returns a Boolean that may be null, and null counts as off.
            if (properties.isIsPortForwarding() != null && properties.isIsPortForwarding()) {
                screenName = "PortForwarding";
            }

            if (properties.getStartupSnippet() != null && properties.getStartupSnippet().isCloseAfterRun()) {
                screenName = "Snippet";
            }

            if (mOptionsListener != null && mOptionsListener.getSftpOptions() != null) {
                screenName = "SFTP";
            }

            ActiveSessions.getInstance().trackConnectionFailed(mConnection, screenName);

            // The dialog gets the message as passed, null included; the fallback text below
            // applies only to the logged exception.
            openInfoActivity("action_failed", message);

            if (message == null) {
                message = "Unknown reason of exception.";
            }
            Exception ex = new IllegalEncryptionStateException(message);
            Crashlytics.logException(ex);
        }
    }

    public void onPromptPassphrase(final String whichKey) {
        openInfoActivity("action_prompt_passphrase", whichKey);
    }

    /**
     * Tracks port-forwarding successes, then delivers the connect signal either through a success
     * dialog or straight to the connect listener.
     */
    public void onSuccess() {
        final LibTorsanoConnectListener listener = mConnectListener;

        if (mConnection.getSafeSshProperties().isIsPortForwarding() != null &&
                mConnection.getSafeSshProperties().isIsPortForwarding()) {
            ActiveSessions.getInstance().trackConnectionSucceeded(mConnection, EventTracker.ConnectionKind.PORT_FORWARDING.toString());
        }

        // The block runs when a listener is set or the keyboard-interactive activity is open. If
        // that activity is open and the success dialog opens, the listener is not called here,
        // because RESULT_CODE_CLOSE_DIALOG calls the same listener when that dialog closes.
        // Otherwise a set listener is called at once.
        if (!(listener == null && !KeyboardInteractiveRequestActivity.sIsOpened)) {

            boolean isRunAsServiceAndActivityIsNotRunning =
                    KeyboardInteractiveRequestActivity.sIsOpened &&
                            openInfoActivity("action_success", "");

            if (!isRunAsServiceAndActivityIsNotRunning && listener != null) {
                listener.onConnect();
            }
        }
    }

    /**
     * Same steps as the password prompt, with the question text as the dialog's data.
     */
    public void onPromptYesNo(final String what, final ConnectionAcceptor callback) {
        setAccepted(false);

        if (mInfoReceiver != null) {
            mInfoReceiver.addAcceptor(callback);
        }

        openInfoActivity("action_prompt_yes_no", what);
    }

    public void showConnectionLogs() {
        openInfoActivity("show_connection_logs", null);
    }

    /**
     * Every dialog request carries this object and the terminal and log flags. The result is
     * whatever runOpener reports, and onSuccess uses it to decide who sends the connect signal.
     */
    private boolean openInfoActivity(final String action, final String data) {
        LibTorsanoInfoActivityController.InfoActivityRequest request =
                new LibTorsanoInfoActivityController.InfoActivityRequest(action, data, mIsTerminalSession,
                        mIsShowLogs, this);

        Logger.debug("--- mInfoActivityController: %s", mInfoActivityController);

        return mInfoActivityController.runOpener(request);
    }

    /**
     * With a chain known host of "[target]:22", a line "[target]:22 ssh-rsa AAAA" becomes
     * "[localhost]:40000 ssh-rsa AAAA" when getHost() is "localhost" and getPort() is 40000, and
     * everything from the first space on is kept. With no chain known host, the lines are returned
     * unchanged.
     */
    @Override
    public String[] getKnownhosts() {
        String[] lines = AdapterRegistry.getInstance().getKnownHostsLines();
        // A chain's target is checked against the entries of its own host and port.
        for (int i = 0; mHostChainKnownHost != null && i < lines.length; i++) {
            // Matching includes the trailing space, so "[a]:22" does not match a line for
            // "[a]:2222".
            if (lines[i].startsWith(mHostChainKnownHost + " ")) {
                lines[i] = String.format("[%s]:%s", getHost(), getPort()) + lines[i].substring(mHostChainKnownHost.length());
            }
        }
        return lines;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    public final String getKeyboardInteractive() {
        return mKeyboardInteractive;
    }

    @Override
    public String getPrivateKey() {
        return mPrivateKey;
    }

    @Override
    public String getPassphrase() {
        return mPassphrase;
    }

    @Override
    public String getHost() {
        return mHostAddress;
    }

    @Override
    public int getPort() {
        return mPort;
    }

    @Override
    public int getKeepaliveInterval() {
        return mKeepAliveInterval;
    }

    @Override
    public int getKeepaliveWantReply() {
        return mKeepAliveWantReply;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public final void setKeyboardInteractive(String keyboardInteractive) {
        mKeyboardInteractive = keyboardInteractive;
    }

    public void setPrivateKey(String privateKey) {
        mPrivateKey = privateKey;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    /**
     * Also changes the key under which Known Hosts entries are stored and the host named in
     * fingerprint prompts.
     */
    public void setHostAddress(String hostAddress) {
        mHostAddress = hostAddress;
    }

    public void setHostChainSessionId(Integer hostChainSessionId) {
        this.mHostChainSessionId = hostChainSessionId;
    }

    /**
     * Null for a direct session; RESULT_CODE_CLOSE_DIALOG leaves the dialog open for a chain
     * session.
     */
    public Integer getHostChainSessionId() {
        return mHostChainSessionId;
    }

    public void setHostChainKnownHost(String hostChainKnownHost) {
        this.mHostChainKnownHost = hostChainKnownHost;
    }

    public String getHostChainKnownHost() {
        return mHostChainKnownHost;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * The receiver that info dialogs send their result codes to; its callbacks run on the main
     * thread.
     */
    public ResultReceiver getInfoReceiver() {
        return mInfoReceiver;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        mKeepAliveInterval = keepAliveInterval;
    }

    public void setKeepAliveWantReply(int keepAliveWantReply) {
        mKeepAliveWantReply = keepAliveWantReply;
    }

    public final boolean isAccepted() {
        return mIsAccepted;
    }

    public final void setAccepted(boolean accepted) {
        mIsAccepted = accepted;
    }

    public void setOptionsListener(LibTorsanoSshClient optionsListener) {
        mOptionsListener = optionsListener;
    }

    /**
     * Like onPromptPassword, registers the acceptor before the dialog opens; the answer is read
     * back from the keyboard-interactive field.
     */
    protected void onPromptKeyboardInteractive(String request, ConnectionAcceptor connectionAcceptor) {
        setAccepted(false);
        mInfoReceiver.addAcceptor(connectionAcceptor);
        openInfoActivity("action_prompt_keyboard_interactive", request);
    }

    /**
     * Names the saved connection by its alias, or by its saved host when the alias is empty, even
     * if setHostAddress changed the host used to connect.
     */
    public void onPromptUsername() {
        String alias = mConnection.getAlias();
        openInfoActivity("action_prompt_username", TextUtils.isEmpty(alias) ? mConnection.getHost() : alias);
    }

    public void setCurrentHost(HostAppModel currentHost) {
        mCurrentHost = currentHost;
    }

    public HostAppModel getCurrentHost() {
        return mCurrentHost;
    }

    public void setConnectionAcceptor(ConnectionAcceptor connectionAcceptor) {
        mConnectionAcceptor = connectionAcceptor;
    }

    public void setOnSessionCreatedListener(SessionEventListener listener) {
        mOnSessionCreatedListener = listener;
    }

    public SessionEventListener getOnSessionCreatedListener() {
        return mOnSessionCreatedListener;
    }

    public void setOnClientStateChangedListener(ClientStateListener listener) {
        mOnClientStateChanged = listener;
    }

    /**
     * The same listener is handed to the receiver, so onSuccess and the close-dialog result both
     * call it; if none is set when the success dialog closes, no connect signal is sent.
     */
    public void setConnectListener(LibTorsanoConnectListener connectListener) {
        mConnectListener = connectListener;
        mInfoReceiver.setConnectListener(connectListener);
    }

    /**
     * The variables the shell is opened with; null, not an empty map, until a shell sets them.
     */
    @Override
    public Map<String, String> getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public void setCanceled(boolean canceled) {
        mIsCanceled = canceled;
    }

    /**
     * Closes the info dialog when nothing is shown or when the shown request was opened by this
     * instance.
     */
    public void unlock() {
        Logger.debug("--- LibTorsano KnownHostRequest unlock");
        // Another session's request (e.g. a mosh terminal's failure after its exec) stays shown.
        LibTorsanoInfoActivityController.InfoActivityRequest request = mInfoActivityController.getCurrentRequest();
        if (request == null || request.getOptions() == this) {
            mInfoActivityController.close();
        }
    }

    public void setSession(SessionBase sessionBase) {
        mSession = sessionBase;
    }

    public SessionBase getSession() {
        return mSession;
    }

    public void setProxyOptions(ProxyOptions proxyOptions) {
        mProxyOptions = proxyOptions;
    }

    @Override
    public ProxyOptions getProxyOptions() {
        return mProxyOptions;
    }

    public Connection getConnection() {
        return mConnection;
    }

    /**
     * Called from onSuccess or, after a success dialog, from RESULT_CODE_CLOSE_DIALOG.
     */
    public interface LibTorsanoConnectListener {
        void onConnect();
    }

    /**
     * Carries dialog results back into this session; its Handler is bound to the main looper, so
     * onReceiveResult runs on the main thread.
     */
    @SuppressLint("ParcelCreator")
    private final class LibTorsanoInfoReceiver extends ResultReceiver {

        private SshOptions mParent;
        /**
         * Holds a single acceptor: each prompt replaces the previous one, and ACCEPT and DECLINE
         * go to the latest.
         */
        private ConnectionAcceptor mAcceptor;
        private LibTorsanoResultListener mResultListener;
        private LibTorsanoConnectListener mConnectListener;

        public LibTorsanoInfoReceiver(SshOptions optionsParent, LibTorsanoResultListener resultListener) {
            super(new Handler(Looper.getMainLooper()));
            mParent = optionsParent;
            mResultListener = resultListener;
        }

        public void addAcceptor(ConnectionAcceptor acceptor) {
            mAcceptor = acceptor;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only the keys are logged: the values may hold passwords or passphrases
            Logger.debug("--- ResultData: %s", resultData == null ? null : resultData.keySet());

            // Result codes not listed here are ignored.
            switch (resultCode) {
                case RESULT_CODE_ACCEPT_CONNECTION:
                    mAcceptor.accept();
                    break;

                // Secrets are cleared and the session is marked canceled before decline runs, so
                // from then on onFailed reports nothing and new known-host requests are canceled.
                case RESULT_CODE_DECLINE_CONNECTION:
                    mParent.setKeyboardInteractive(null);
                    mParent.setPassphrase(null);
                    mParent.setPassword(null);
                    mParent.setCanceled(true);
                    mAcceptor.decline();
                    break;

                case RESULT_CODE_SET_PASSWORD:
                    mParent.setPassword(resultData.getString(SshOptions.EXTRA_PASSWORD));
                    break;

                // The passphrase goes to the result listener and is not stored in this object.
                case RESULT_CODE_SET_PASSPHRASE:
                    String passphrase = resultData.getString(SshOptions.EXTRA_PASSPHRASE);
                    mResultListener.onSetPassphrase(passphrase);
                    break;

                case RESULT_CODE_SET_USERNAME:
                    Identity identity = resultData.getParcelable(SshOptions.EXTRA_IDENTITY);
                    mResultListener.onSetIdentity(identity);
                    break;

                // Bundle.getInt yields 0 when the extra is absent; the value is boxed for onRetry.
                case RESULT_CODE_RETRY_CONNECTION:
                    mResultListener.onRetry(resultData.getInt(SshOptions.EXTRA_FAILED_SESSION_ID));
                    break;

                // Chain sessions keep the dialog open, while other sessions close it; the connect
                // listener is then called, which delivers the connect signal that onSuccess
                // deferred.
                case RESULT_CODE_CLOSE_DIALOG:
                    if (SshOptions.this.getHostChainSessionId() == null) {
                        unlock();
                    }

                    if (mConnectListener != null) {
                        mConnectListener.onConnect();
                    }
                    break;

                // The keyboard-interactive answer arrives under the password extra.
                case RESULT_CODE_SET_KEYBOARD_INTERACTIVE:
                    mParent.setKeyboardInteractive(resultData.getString(EXTRA_PASSWORD));
                    break;

                // Like DECLINE but with no acceptor involved: the result listener is told about
                // the cancel, and this session's dialog is closed.
                case RESULT_CODE_CLOSE_CANCELED_DIALOG:
                    mParent.setCanceled(true);
                    mParent.setKeyboardInteractive(null);
                    mParent.setPassphrase(null);
                    mParent.setPassword(null);
                    mResultListener.onCancel();
                    unlock();
                    break;

                // Only the telnet name selects telnet; any other or missing value, such as "local"
                // or null, becomes ssh, and mosh defaults to false.
                case RESULT_CODE_CONNECTION_TYPE_SELECTED:
                    String extraConnectionType = resultData.getString(EXTRA_CONNECTION_TYPE);
                    boolean extraUseMosh = resultData.getBoolean(EXTRA_SSH_USE_MOSH, false);
                    ConnectionType connectionType = ConnectionType.ssh;

                    if (ConnectionType.telnet.name().equals(extraConnectionType)) {
                        connectionType = ConnectionType.telnet;
                    }

                    mResultListener.onConnectionTypeSelected(connectionType, extraUseMosh);
                    break;

                // A missing extra reads as 0 for both the session id and the port.
                case RESULT_CODE_HOST_CHAIN_CONNECTED:
                    int hostChainSessionId = resultData.getInt(EXTRA_HOST_CHAIN_SESSION_ID);
                    int lastPort = resultData.getInt(EXTRA_HOST_CHAIN_LAST_PORT);
                    mResultListener.onChainConnected(hostChainSessionId, lastPort);
                    break;

                default:
                    break;
            }
        }

        public void setConnectListener(LibTorsanoConnectListener connectListener) {
            mConnectListener = connectListener;
        }
    }

    /**
     * Receives the dialog results that this class does not apply itself: passphrase, identity,
     * retry, cancel, connection type and host-chain connection.
     */
    public interface LibTorsanoResultListener {
        void onSetPassphrase(String passphrase);
        void onSetIdentity(Identity identity);
        void onRetry(Integer failedSessionId);
        void onCancel();
        void onConnectionTypeSelected(ConnectionType connectionType, boolean useMosh);
        void onChainConnected(Integer chainLastSessionId, int lastPort);
    }
}
