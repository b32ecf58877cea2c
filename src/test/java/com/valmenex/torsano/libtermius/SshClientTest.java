package com.valmenex.torsano.libtermius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** SshClient's native methods, done by the stand-in, against an SSH server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SshClientTest {
    private TestSshServer server;
    private SshClient client;
    private TestSshOptions options;

    @Before
    public void setUp() throws Exception {
        server = new TestSshServer(null);
        client = new SshClient();
        options = new TestSshOptions(server.port());
    }

    @After
    public void tearDown() throws Exception {
        client.dispose();
        server.close();
    }

    private String knownHostLine(java.security.PublicKey key) {
        return "[127.0.0.1]:" + server.port() + " " + PublicKeyEntry.toString(key);
    }

    @Test
    public void passwordLoginAsksAboutAnUnknownHostKey() throws Exception {
        options.password = TestSshServer.PASSWORD;
        client.connect(options);
        Object[] request = options.events.next("knownhosts");
        assertEquals(KnownhostsRequest.CHECK_RESULT_NOTFOUND, request[1]);
        assertEquals(KeyUtils.getFingerPrint(server.hostKey.getPublic()), request[2]);
        assertEquals(PublicKeyEntry.toString(server.hostKey.getPublic()), request[3]);
        assertEquals("connect", options.events.next("connect", "error")[0]);
    }

    @Test
    public void wrongPasswordFailsWithAProtocolError() throws Exception {
        options.password = "wrong";
        options.keyboardAnswer = "wrong";
        client.connect(options);
        Object[] error = options.events.next("connect", "error");
        assertEquals("error", error[0]);
        assertEquals(2, error[1]); // Error.PROTOCOL
    }

    @Test
    public void changedHostKeyIsReportedAndRefusingItCloses() throws Exception {
        options.password = TestSshServer.PASSWORD;
        options.knownhosts = new String[]{knownHostLine(KeyUtils.generateKeyPair("ssh-ed25519", 256).getPublic())};
        options.acceptHostKey = false;
        client.connect(options);
        assertEquals(KnownhostsRequest.CHECK_RESULT_MISMATCH, options.events.next("knownhosts")[1]);
        Object[] error = options.events.next("connect", "error");
        assertEquals("error", error[0]);
        assertEquals(3, error[1]); // Error.FORCED_TO_CLOSE
    }

    @Test
    public void knownHostKeyConnectsWithoutAnswer() throws Exception {
        options.password = TestSshServer.PASSWORD;
        options.knownhosts = new String[]{knownHostLine(server.hostKey.getPublic())};
        options.acceptHostKey = false;
        client.connect(options);
        assertEquals(KnownhostsRequest.CHECK_RESULT_MATCH, options.events.next("knownhosts")[1]);
        assertEquals("connect", options.events.next("connect", "error")[0]);
    }

    @Test
    public void keyboardInteractiveLoginAnswersThePrompt() throws Exception {
        client.connect(options);
        assertTrue(((String) options.events.next("keyboard")[1]).startsWith("Password"));
        assertEquals("connect", options.events.next("connect", "error")[0]);
    }

    @Test
    public void execReturnsOutputAndExitCode() throws Exception {
        options.password = TestSshServer.PASSWORD;
        client.connect(options);
        Events events = new Events();
        client.exec(new SshClient.IExecOptions() {
            @Override public String getCommand() { return "echo hello; exit 3"; }
            @Override public void onComplete(int code, byte[] stdout) { events.add("complete", code, stdout); }
            @Override public void onError(int type, int code, String message) { events.add("error", message); }
        });
        Object[] done = events.next("complete", "error");
        assertEquals("complete", done[0]);
        assertEquals(3, done[1]);
        assertEquals("hello\n", new String((byte[]) done[2], StandardCharsets.UTF_8));
    }

    @Test
    public void shellCarriesDataBothWaysAndResizes() throws Exception {
        options.password = TestSshServer.PASSWORD;
        client.connect(options);
        Events events = new Events();
        StringBuffer output = new StringBuffer();
        client.shell(new SshClient.IShellOptions() {
            @Override public PtyOptions getPtyOptions() { return new PtyOptions("xterm-256color", 80, 24); }
            @Override public SshClient.IAgentOptions getAgentOptions() { return null; }
            @Override public void onReady(RemoteTerminal stream) { events.add("ready", stream); }
            @Override public void onData(byte[] data) {
                output.append(new String(data, StandardCharsets.UTF_8));
                events.add("data", output.toString());
            }
            @Override public void onDisconnect() { events.add("disconnect"); }
        });
        RemoteTerminal terminal = (RemoteTerminal) events.next("ready")[1];
        terminal.write("ping\n".getBytes(StandardCharsets.UTF_8));
        while (!((String) events.next("data")[1]).contains("ping")) { }
        assertTrue(output.toString().contains("term xterm-256color"));
        terminal.resize(100, 40, 0, 0);
        while (!((String) events.next("data")[1]).contains("size 100x40")) { }
        terminal.write("exit\n".getBytes(StandardCharsets.UTF_8));
        events.next("disconnect");
    }

    /** A loopback server that echoes each connection; closed after the test with the SSH server. */
    private static int startEchoServer() throws Exception {
        ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = echo.accept(); ServerSocket ignored = echo) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = s.getInputStream().read(buffer)) > 0) {
                    s.getOutputStream().write(buffer, 0, n);
                }
            } catch (Exception ignored) {
                // the test ended
            }
        });
        t.setDaemon(true);
        t.start();
        return echo.getLocalPort();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Starts a forward from listenPort to the echo server and sends a line through it. */
    private void assertForwardCarries(int type) throws Exception {
        options.password = TestSshServer.PASSWORD;
        client.connect(options);
        int echoPort = startEchoServer();
        int listenPort = freePort();
        Events events = new Events();
        client.portForwarding(type, new SshClient.IPortForwardingOptions() {
            @Override public String getHost() { return "127.0.0.1"; }
            @Override public int getPort() { return echoPort; }
            @Override public String getBindAddress() { return "127.0.0.1"; }
            @Override public int getHostPort() { return listenPort; }
            @Override public void onReady(PortForwarding stream) { events.add("ready", stream); }
            @Override public void onDisconnect() { events.add("disconnect"); }
        });
        assertEquals("ready", events.next("ready", "disconnect")[0]);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), listenPort)) {
            socket.getOutputStream().write("through\n".getBytes(StandardCharsets.UTF_8));
            byte[] reply = new byte[8];
            new DataInputStream(socket.getInputStream()).readFully(reply);
            assertEquals("through\n", new String(reply, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void localForwardCarriesAConnection() throws Exception {
        assertForwardCarries(SshClient.PORT_FORWARDING_LOCAL);
    }

    @Test
    public void remoteForwardCarriesAConnection() throws Exception {
        assertForwardCarries(SshClient.PORT_FORWARDING_REMOTE);
    }
}
