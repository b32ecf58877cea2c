package com.valmenex.torsano.libtermius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** TelnetClient's native methods, done by the stand-in, against a small Telnet peer on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelnetClientTest {
    private static final byte IAC = (byte) 255, DO = (byte) 253, WILL = (byte) 251, SB = (byte) 250,
            SE = (byte) 240, NAWS = 31;

    /** What the peer received so far, as ISO-8859-1 text. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private void awaitReceived(int... expected) throws InterruptedException {
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < expected.length; i++) {
            bytes[i] = (byte) expected[i];
        }
        String want = new String(bytes, StandardCharsets.ISO_8859_1);
        for (int i = 0; i < 200; i++) {
            synchronized (received) {
                if (new String(received.toByteArray(), StandardCharsets.ISO_8859_1).contains(want)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the peer did not get " + want);
    }

    @Test
    public void connectsLogsInCarriesDataAndResizes() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket[] peer = new Socket[1];
        Thread serving = new Thread(() -> {
            try (ServerSocket ignored = server) {
                peer[0] = server.accept();
                OutputStream out = peer[0].getOutputStream();
                out.write(new byte[]{IAC, DO, NAWS});
                out.write("login: ".getBytes(StandardCharsets.US_ASCII));
                byte[] buffer = new byte[256];
                int n;
                while ((n = peer[0].getInputStream().read(buffer)) > 0) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (Exception ignored) {
                // closed by the test
            }
        });
        serving.start();

        Events events = new Events();
        StringBuffer output = new StringBuffer();
        TelnetClient client = new TelnetClient();
        client.connect(new TelnetClient.ITelnetOptions() {
            @Override public String getHost() { return "127.0.0.1"; }
            @Override public int getPort() { return server.getLocalPort(); }
            @Override public String getUsername() { return "user"; }
            @Override public String getPassword() { return ""; }
            @Override public PtyOptions getPtyOptions() { return new PtyOptions("xterm", 80, 24); }
            @Override public void onConnect() { events.add("connect"); }
            @Override public void onError(int type, int code, String message) { events.add("error", type); }
            @Override public void onData(byte[] data) {
                output.append(new String(data, StandardCharsets.ISO_8859_1));
                events.add("data", output.toString());
            }
            @Override public void onDisconnect() { events.add("disconnect"); }
        });
        assertEquals("connect", events.next("connect", "error")[0]);
        awaitReceived(IAC, WILL, NAWS, IAC, SB, NAWS, 0, 80, 0, 24, IAC, SE);
        awaitReceived('u', 's', 'e', 'r', '\r', '\n');
        assertEquals("login: ", events.next("data")[1]);

        client.send(new byte[]{'a', IAC});
        awaitReceived('a', IAC, IAC);
        peer[0].getOutputStream().write(new byte[]{'o', 'k', IAC, IAC});
        assertTrue(((String) events.next("data")[1]).endsWith("ok\u00ff"));

        client.resize(30, 100); // rows, then columns, as TelnetSession passes them
        awaitReceived(IAC, SB, NAWS, 0, 100, 0, 30, IAC, SE);

        client.close();
        events.next("disconnect");
        client.dispose();
    }

    @Test
    public void refusedConnectionIsANetworkError() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Events events = new Events();
        TelnetClient client = new TelnetClient();
        client.connect(new TelnetClient.ITelnetOptions() {
            @Override public String getHost() { return "127.0.0.1"; }
            @Override public int getPort() { return port; }
            @Override public String getUsername() { return ""; }
            @Override public String getPassword() { return ""; }
            @Override public PtyOptions getPtyOptions() { return null; }
            @Override public void onConnect() { events.add("connect"); }
            @Override public void onError(int type, int code, String message) { events.add("error", type); }
            @Override public void onData(byte[] data) { }
            @Override public void onDisconnect() { }
        });
        assertEquals(Error.NETWORK, events.next("connect", "error")[1]);
        client.dispose();
    }
}
