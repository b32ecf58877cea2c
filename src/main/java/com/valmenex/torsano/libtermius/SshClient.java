/*
 * Java front for a native SSH client. The constructor calls native init. connect takes an options
 * object that supplies connection settings and also receives the connection callbacks. exec,
 * shell, sftp and portForwarding each take their own options interface in the same style, and
 * results come back through that interface's on-methods. dispose and close are native calls made
 * on the same object.
 */
package com.valmenex.torsano.libtermius;

import com.valmenex.torsano.libtermius.sftp.Sftp;

import java.util.Map;

public class SshClient {
    /**
     * Values for the type argument of portForwarding, selecting local, remote or dynamic
     * forwarding.
     */
    public final static int PORT_FORWARDING_LOCAL = 0;
    public final static int PORT_FORWARDING_REMOTE = 1;
    public final static int PORT_FORWARDING_DYNAMIC = 2;

    @SuppressWarnings("unused")
    private long mObj = 0;

    /**
     * Native init runs during construction, so native state is set up before any other method on
     * the instance can be called.
     */
    public SshClient() {
        this.init();
    }
    private native void init();
    public native void dispose();

    public native void connect(ISshOptions ops);
    public native void exec(IExecOptions ops);
    public native void shell(IShellOptions ops);
    public native void sftp(ISftpOptions ops);
    public native void portForwarding(int type, IPortForwardingOptions ops);
    public native void close();

    /**
     * The getters supply settings for connect. The on-methods report the outcome, and errors carry
     * a type, a code and a message.
     */
    public static interface ISshOptions {
        String getHost();
        int getPort();
        String getUsername();
        String getPassword();
        String getPrivateKey();
        String getPassphrase();
        String[] getKnownhosts();
        Map<String,String> getEnvironmentVariables();
        int getKeepaliveInterval();
        int getKeepaliveWantReply();
        ProxyOptions getProxyOptions();

        void onConnect();
        void onError(int type, int code, String message);
        void onKnownhostsRequest(KnownhostsRequest req);
        void onKeyboardInteractive(KeyboardInteractiveRequest req);
        void onDisconnect();
    }

    public static interface IExecOptions {
        String getCommand();

        void onComplete(int code, byte[] stdout);
        void onError(int type, int code, String message);
    }

    /**
     * Shell options carry PTY and agent settings. onReady hands over the remote terminal stream,
     * and output arrives as byte arrays through onData.
     */
    public static interface IShellOptions {
        PtyOptions getPtyOptions();
        IAgentOptions getAgentOptions();

        void onReady(RemoteTerminal stream);
        void onData(byte[] data);
        void onDisconnect();
    }

    public static interface ISftpOptions {
        void onReady(int code, Sftp stream);
    }

    public static interface IPortForwardingOptions {
        String getHost();
        int getPort();
        String getBindAddress();
        int getHostPort();

        void onReady(PortForwarding stream);
        void onDisconnect();
    }

    /**
     * Agent settings used by the shell options, with callbacks for prompts and for the final
     * success flag.
     */
    public static interface IAgentOptions {
        boolean isEnabled();
        SshAgentStorage getStorage();

        void onPrompt(SshAgentPromptRequest request);
        void onComplete(boolean success);
    }
}
