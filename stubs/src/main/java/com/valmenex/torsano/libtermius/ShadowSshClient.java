// Stand-in for the native side of the app's SshClient (libtermius): a Robolectric shadow that does
// the SSH work with Apache MINA sshd. Connecting runs on the client's own thread, each channel on a
// thread of its own, and the options' callbacks are called from there, as the native library did.
package com.valmenex.torsano.libtermius;

import com.valmenex.torsano.libtermius.sftp.Sftp;

import org.apache.sshd.agent.local.LocalAgentFactory;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.future.AuthFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.ChannelFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionHeartbeatController;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(className = "com.valmenex.torsano.libtermius.SshClient", isInAndroidSdk = false)
public class ShadowSshClient {
    private static final String CLIENT = "com.valmenex.torsano.libtermius.SshClient$";
    private static final long TIMEOUT = 30_000;
    /** Error types, as the app's Error class names them. */
    private static final int NETWORK = 1;
    private static final int PROTOCOL = 2;
    private static final int FORCED_TO_CLOSE = 3;

    private ExecutorService thread;
    private SshClient client;
    private volatile ClientSession session;
    private Map<String, String> environment;
    private volatile boolean hostKeyRefused;
    /** When the login's time limit runs out; zero while a prompt waits for the user's answer. */
    private volatile long deadline;
    private final List<Runnable> onSessionClosed = new CopyOnWriteArrayList<>();

    @Implementation
    protected void init() {
        thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "ssh-client");
            t.setDaemon(true);
            return t;
        });
    }

    @Implementation
    protected void dispose() {
        close();
        thread.shutdown();
    }

    @Implementation
    protected void connect(@ClassName(CLIENT + "ISshOptions") Object ops) {
        thread.execute(() -> {
            try {
                doConnect(ops);
            } catch (Exception e) {
                int type = hostKeyRefused ? FORCED_TO_CLOSE
                        : session == null || e instanceof ConnectException || e instanceof UnknownHostException
                        ? NETWORK : PROTOCOL;
                close();
                Callbacks.call(ops, "onError", type, 0, String.valueOf(e.getMessage()));
            }
        });
    }

    private void doConnect(Object ops) throws Exception {
        client = SshClient.setUpDefaultClient();
        // the connections of a remote forward the app asked for come back to this side
        client.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        int keepalive = Callbacks.<Integer>call(ops, "getKeepaliveInterval");
        if (keepalive > 0) {
            client.setSessionHeartbeat(SessionHeartbeatController.HeartbeatType.IGNORE, Duration.ofSeconds(keepalive));
        }
        client.setServerKeyVerifier((s, address, key) -> checkHostKey(ops, key));
        client.setUserInteraction(new UserInteraction() {
            @Override
            public String[] interactive(ClientSession s, String name, String instruction, String lang,
                                        String[] prompts, boolean[] echo) {
                SshPrompt[] asked = new SshPrompt[prompts.length];
                for (int i = 0; i < prompts.length; i++) {
                    asked[i] = new SshPrompt(prompts[i], echo[i]);
                }
                KeyboardInteractiveRequest request = new KeyboardInteractiveRequest(name, instruction, asked);
                Callbacks.call(ops, "onKeyboardInteractive", request);
                try {
                    deadline = 0;
                    String[] answers = request.await();
                    if (answers == null) {
                        // a cancelled prompt ends the login; sshd would otherwise ask again
                        s.close(true);
                    }
                    return answers;
                } catch (InterruptedException e) {
                    return null;
                } finally {
                    deadline = System.currentTimeMillis() + TIMEOUT;
                }
            }

            @Override
            public String getUpdatedPassword(ClientSession s, String prompt, String lang) {
                return null;
            }
        });
        client.start();
        environment = Callbacks.call(ops, "getEnvironmentVariables");

        String host = Callbacks.text(ops, "getHost");
        int port = Callbacks.<Integer>call(ops, "getPort");
        InetSocketAddress address = ProxyTunnel.open(Callbacks.call(ops, "getProxyOptions"), host, port);
        deadline = System.currentTimeMillis() + TIMEOUT;
        ClientSession s = client.connect(Callbacks.text(ops, "getUsername"), address).verify(TIMEOUT).getSession();
        session = s;
        String password = Callbacks.text(ops, "getPassword");
        if (!password.isEmpty()) {
            s.addPasswordIdentity(password);
        }
        String privateKey = Callbacks.text(ops, "getPrivateKey");
        if (!privateKey.isEmpty()) {
            s.addPublicKeyIdentity(Keys.load(privateKey, Callbacks.text(ops, "getPassphrase")));
        }
        AuthFuture auth = s.auth();
        // the time the user takes to answer the host-key or a keyboard-interactive prompt is not counted
        while (!auth.await(100) && (deadline == 0 || System.currentTimeMillis() < deadline)) {
        }
        auth.verify(0);
        onSessionClosed.add(() -> Callbacks.call(ops, "onDisconnect"));
        s.addSessionListener(new SessionListener() {
            @Override
            public void sessionClosed(Session closed) {
                for (Runnable r : onSessionClosed) {
                    r.run();
                }
            }
        });
        Callbacks.call(ops, "onConnect");
    }

    /** Looks the key up in the options' known hosts and asks the options unless it matches. */
    private boolean checkHostKey(Object ops, PublicKey key) {
        String host = Callbacks.text(ops, "getHost");
        int port = Callbacks.<Integer>call(ops, "getPort");
        String keyText = Keys.publicText(key);
        String keyType = KeyUtils.getKeyType(key);
        int result = 2; // not found
        String[] known = Callbacks.call(ops, "getKnownhosts");
        for (String line : known == null ? new String[0] : known) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 3 || !hostMatches(fields[0], host, port)) {
                continue;
            }
            if ((fields[1] + " " + fields[2]).equals(keyText)) {
                result = 0; // match
                break;
            } else if (fields[1].equals(keyType)) {
                result = 1; // mismatch
            }
        }
        try {
            Object request = Class.forName("com.valmenex.torsano.libtermius.KnownhostsRequest", true,
                    ops.getClass().getClassLoader()).getDeclaredConstructor().newInstance();
            ShadowKnownhostsRequest shadow = Shadow.extract(request);
            shadow.checkResult = result;
            shadow.fingerprint = KeyUtils.getFingerPrint(key);
            shadow.keyType = keyType;
            shadow.publicKey = keyText;
            Callbacks.call(ops, "onKnownhostsRequest", request);
            if (result == 0) {
                return true;
            }
            deadline = 0;
            boolean accepted;
            try {
                accepted = shadow.await();
            } finally {
                deadline = System.currentTimeMillis() + TIMEOUT;
            }
            hostKeyRefused = !accepted;
            return accepted;
        } catch (Exception e) {
            hostKeyRefused = true;
            return false;
        }
    }

    private static boolean hostMatches(String hosts, String host, int port) {
        for (String name : hosts.split(",")) {
            if (name.equals("[" + host + "]:" + port) || (port == 22 && name.equals(host))) {
                return true;
            }
        }
        return false;
    }

    /** Runs work on a thread of its own once connecting is over. */
    private void afterConnect(Runnable work) {
        thread.execute(() -> {
            Thread t = new Thread(work, "ssh-channel");
            t.setDaemon(true);
            t.start();
        });
    }

    @Implementation
    protected void exec(@ClassName(CLIENT + "IExecOptions") Object ops) {
        afterConnect(() -> {
            try (ChannelExec channel = session.createExecChannel(Callbacks.text(ops, "getCommand"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                channel.setOut(out);
                channel.setErr(new ByteArrayOutputStream());
                channel.open().verify(TIMEOUT);
                channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0);
                Integer status = channel.getExitStatus();
                Callbacks.call(ops, "onComplete", status == null ? -1 : status, out.toByteArray());
            } catch (Exception e) {
                Callbacks.call(ops, "onError", session == null || !session.isOpen()
                        ? NETWORK : PROTOCOL, 0, String.valueOf(e.getMessage()));
            }
        });
    }

    @Implementation
    protected void shell(@ClassName(CLIENT + "IShellOptions") Object ops) {
        afterConnect(() -> {
            try (ChannelShell channel = session.createShellChannel()) {
                PtyOptions pty = Callbacks.call(ops, "getPtyOptions");
                if (pty != null) {
                    channel.setPtyType(pty.getTerminalType());
                    channel.setPtyColumns(pty.getColumns());
                    channel.setPtyLines(pty.getRows());
                }
                if (environment != null) {
                    for (Map.Entry<String, String> e : environment.entrySet()) {
                        channel.setEnv(e.getKey(), e.getValue());
                    }
                }
                Object agent = Callbacks.call(ops, "getAgentOptions");
                if (agent != null) {
                    boolean enabled = Callbacks.<Boolean>call(agent, "isEnabled");
                    if (enabled) {
                        SshAgentStorage storage = Callbacks.call(agent, "getStorage");
                        storage.confirm = keyText -> {
                            SshAgentPromptRequest request = new SshAgentPromptRequest(keyText);
                            Callbacks.call(agent, "onPrompt", request);
                            try {
                                return request.await();
                            } catch (InterruptedException e) {
                                return false;
                            }
                        };
                        client.setAgentFactory(new LocalAgentFactory(storage.agent));
                        // a started client takes the agent's channels only from its channel factories
                        List<ChannelFactory> factories = new ArrayList<>(client.getChannelFactories());
                        factories.addAll(LocalAgentFactory.DEFAULT_FORWARDING_CHANNELS);
                        client.setChannelFactories(factories);
                        channel.setAgentForwarding(true);
                    }
                    Callbacks.call(agent, "onComplete", enabled);
                }
                channel.setRedirectErrorStream(true);
                channel.open().verify(TIMEOUT);
                Callbacks.call(ops, "onReady", new RemoteTerminal(channel));
                InputStream in = channel.getInvertedOut();
                byte[] buffer = new byte[32 * 1024];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    if (n > 0) {
                        byte[] data = new byte[n];
                        System.arraycopy(buffer, 0, data, 0, n);
                        Callbacks.call(ops, "onData", data);
                    }
                }
            } catch (Exception e) {
                // the channel or the session ended
            }
            Callbacks.call(ops, "onDisconnect");
        });
    }

    @Implementation
    protected void sftp(@ClassName(CLIENT + "ISftpOptions") Object ops) {
        afterConnect(() -> {
            Sftp sftp;
            try {
                // version 3, as OpenSSH speaks it, sends the ls -l lines that the app shows
                sftp = new Sftp(SftpClientFactory.instance().createSftpClient(session, 3));
            } catch (Exception e) {
                Callbacks.call(ops, "onReady", 4, null); // SSH_FX_FAILURE
                return;
            }
            Callbacks.call(ops, "onReady", 0, sftp);
        });
    }

    /** type: 0 local, 1 remote, 2 dynamic (SshClient's PORT_FORWARDING constants). */
    @Implementation
    protected void portForwarding(int type, @ClassName(CLIENT + "IPortForwardingOptions") Object ops) {
        afterConnect(() -> {
            String bind = Callbacks.text(ops, "getBindAddress");
            SshdSocketAddress listen = new SshdSocketAddress(bind.isEmpty() ? "127.0.0.1" : bind,
                    Callbacks.<Integer>call(ops, "getHostPort"));
            SshdSocketAddress target = new SshdSocketAddress(Callbacks.text(ops, "getHost"),
                    Callbacks.<Integer>call(ops, "getPort"));
            Closeable tracker;
            try {
                if (type == 0) {
                    tracker = session.createLocalPortForwardingTracker(listen, target);
                } else if (type == 1) {
                    tracker = session.createRemotePortForwardingTracker(listen, target);
                } else {
                    tracker = session.createDynamicPortForwardingTracker(listen);
                }
            } catch (Exception e) {
                Callbacks.call(ops, "onDisconnect");
                return;
            }
            onSessionClosed.add(() -> Callbacks.call(ops, "onDisconnect"));
            Callbacks.call(ops, "onReady", new PortForwarding(tracker));
        });
    }

    @Implementation
    protected void close() {
        if (session != null) {
            session.close(false);
        }
        if (client != null) {
            client.close(false);
        }
    }
}
