/*
 * Runs an Apache SSHD server on loopback for tests, accepting one fixed user by password,
 * keyboard-interactive or public key, running exec commands through a process shell factory,
 * optionally serving SFTP, and allowing all forwarding. Every interactive shell is a new EchoShell
 * handed the same input buffer and environment map, so a test reads what any of its shells
 * received from these shared fields. The constructor starts the server, so port() is valid as soon
 * as construction returns, and close() stops it.
 */
package com.valmenex.torsano.libtermius;

import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.Signal;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An SSH server on 127.0.0.1 for the tests: user "user", password "secret" (also by
 * keyboard-interactive), the public keys in authorizedKeys, exec through /bin/sh, SFTP rooted at a
 * folder, port forwarding, and a shell that echoes its input and reports window changes.
 */
public final class TestSshServer implements AutoCloseable {
    public static final String USER = "user";
    public static final String PASSWORD = "secret";

    /**
     * A copy-on-write list lets a test add keys while authentication on server threads iterates it
     * without locking.
     */
    final List<PublicKey> authorizedKeys = new CopyOnWriteArrayList<>();
    public final KeyPair hostKey;
    /** What the shells have read, in order. */
    public final StringBuffer input = new StringBuffer();
    /** The environment the shells were started with. */
    public final Map<String, String> environment = new ConcurrentHashMap<>();
    private final SshServer server;

    /** How many client connections the server holds open. */
    public int openSessions() {
        // Counts the sessions SSHD currently tracks as active, so a test can check that a client
        // connection has been closed.
        return server.getActiveSessions().size();
    }

    public TestSshServer(Path sftpRoot) throws Exception {
        // Generates a new Ed25519 host key for each server, so two servers built this way present
        // different host keys; pass a key to the other constructor to reuse one.
        this(sftpRoot, KeyUtils.generateKeyPair("ssh-ed25519", 256));
    }

    public TestSshServer(Path sftpRoot, KeyPair hostKey) throws Exception {
        this.hostKey = hostKey;
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; port() returns the one actually bound after
        // start.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setKeyboardInteractiveAuthenticator(new DefaultKeyboardInteractiveAuthenticator());
        // Keys are matched by content through compareKeys, so any listed key that equals the
        // offered one is accepted.
        server.setPublickeyAuthenticator((user, key, session) -> USER.equals(user)
                && authorizedKeys.stream().anyMatch(k -> KeyUtils.compareKeys(k, key)));
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        server.setShellFactory(channel -> new EchoShell(input, environment));
        // A null root leaves SFTP unavailable: no file system or subsystem factory is installed.
        if (sftpRoot != null) {
            server.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
            server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        }
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    public void close() throws IOException {
        // Passing true asks SSHD to stop at once rather than wait for sessions to close
        // gracefully.
        server.stop(true);
    }

    /** Echoes what it reads; writes "size COLSxROWS" when the window changes; "exit" ends it. */
    private static final class EchoShell implements Command, Runnable {
        /**
         * The streams and callback are supplied through the setters before start, which writes to
         * out straight away.
         */
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;
        private Environment env;
        private final StringBuffer input;
        private final Map<String, String> environment;

        EchoShell(StringBuffer input, Map<String, String> environment) {
            this.input = input;
            this.environment = environment;
        }

        @Override public void setInputStream(InputStream in) { this.in = in; }
        @Override public void setOutputStream(OutputStream out) { this.out = out; }
        @Override public void setErrorStream(OutputStream err) { }
        @Override public void setExitCallback(ExitCallback exit) { this.exit = exit; }

        @Override
        public void start(ChannelSession channel, Environment env) {
            this.env = env;
            environment.putAll(env.getEnv());
            // The listener reads COLUMNS and LINES when the signal arrives, so it reports the new
            // size: after a resize to 80 columns and 24 rows it writes "size 80x24".
            env.addSignalListener((Channel c, Signal signal) -> write("size " + env.getEnv().get(Environment.ENV_COLUMNS)
                    + "x" + env.getEnv().get(Environment.ENV_LINES) + "\n"), Signal.WINCH);
            // The first line a client sees is "term " plus the requested terminal type, before any
            // echoed input.
            write("term " + env.getEnv().get(Environment.ENV_TERM) + "\n");
            new Thread(this).start();
        }

        /**
         * Synchronized because the reader thread and the window-change listener both write to the
         * same stream, and this keeps their messages from interleaving.
         */
        private synchronized void write(String text) {
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
                // the channel is gone
            }
        }

        @Override
        public void run() {
            StringBuilder line = new StringBuilder();
            byte[] buffer = new byte[1024];
            int n;
            try {
                // The loop ends at end of stream, when read returns -1, or if a read ever returns
                // 0.
                while ((n = in.read(buffer)) > 0) {
                    String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
                    write(text);
                    input.append(text);
                    line.append(text);
                    // The line buffer is never cleared, so "exit\n" split across reads still ends
                    // the shell: reads of "ex" and then "it\n" together contain it.
                    if (line.toString().contains("exit\n")) {
                        break;
                    }
                }
            } catch (IOException ignored) {
                // the channel is gone
            }
            // Exit status 0 is reported whether the loop ended on "exit", at end of stream or on
            // an I/O error.
            exit.onExit(0);
        }

        @Override public void destroy(ChannelSession channel) { }
    }
}
