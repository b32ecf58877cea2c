/*
 * Checks a Telnet host against a peer thread on a loopback ServerSocket with a backlog of one. The
 * peer sends a greeting and a request for window size, then copies every byte it receives into a
 * shared buffer. The test waits first for the window-size reply built from newSessionSize, then
 * builds the terminal, sees the greeting on screen and types keys. It expects those keys among the
 * received bytes. The buffer is written by the peer thread and read by the test thread, so both
 * sides lock on it.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.await;
import static com.server.auditor.ssh.client.ssh.terminal.SshTerminalSessionTest.screen;

import android.content.Intent;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.terminal.config.TerminalConfig;
import com.server.auditor.ssh.client.utils.hostsync.TelnetConfigHelper;
import com.valmenex.terminal.view.TerminalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A saved Telnet host tapped in the hosts list opens a terminal on a Telnet peer on loopback; it reports its window size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelnetTerminalSessionTest {

    @Test
    public void tappedTelnetHostShowsThePeerAndSendsKeys() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 picks a free port; closing the socket at the end of the try also makes the peer's
        // accept or read fail, which ends the thread.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    OutputStream out = socket.getOutputStream();
                    out.write("welcome to the peer\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[]{(byte) 255, (byte) 253, 31}); // IAC DO NAWS
                    out.flush();
                    InputStream in = socket.getInputStream();
                    int b;
                    // Reads until the client closes; every byte is kept, including Telnet
                    // negotiation, so both the size reply and typed text can be searched for.
                    while ((b = in.read()) >= 0) {
                        synchronized (received) {
                            received.write(b);
                        }
                    }
                } catch (Exception ignored) {
                    // the test is over
                }
            });
            peer.start();
            TelnetProperties properties = new TelnetProperties();
            properties.setPort(server.getLocalPort());
            // The SSH slot is null and the Telnet properties fill another slot, so this is stored
            // as a Telnet-only host.
            Host host = new Host("127.0.0.1", "telnet peer", null, properties, null, null, false);
            Long configId = TelnetConfigHelper.createTelnetConfig(properties);
            AdapterRegistry.getInstance().getHostsDbAdapter().add(host.toDBModel(null, configId, null, null, null, null));

            SshNavigationDrawerActivity drawer = SshTerminalSessionTest.tapFirstHost();
            Intent intent = SshTerminalSessionTest.awaitStarted(drawer, TerminalActivity.class);
            TerminalConfig size = SshTerminalSessionTest.newSessionSize(drawer);
            // The expected window-size subnegotiation, with width and height each as two bytes and
            // the high bytes written as 0; it can match only while columns and rows stay below
            // 256.
            String naws = new String(new byte[]{(byte) 255, (byte) 250, 31, 0, (byte) size.getColumns(), 0, (byte) size.getRows(),
                    (byte) 255, (byte) 240}, StandardCharsets.ISO_8859_1);
            await(() -> {
                synchronized (received) {
                    // ISO-8859-1 maps each byte to one char, so the byte sequence survives as a
                    // string that contains can search.
                    return new String(received.toByteArray(), StandardCharsets.ISO_8859_1).contains(naws);
                }
            });
            TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
            await(() -> terminal.getTerminalView() != null && terminal.getTerminalView().getTerminalSession() != null);
            TerminalView view = terminal.getTerminalView();
            await(() -> screen(view).contains("welcome to the peer"));
            // The keys are typed only after the greeting is on screen, so the session is known to
            // be reading the peer.
            view.onKey(view, KeyEvent.KEYCODE_L, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L));
            view.onKey(view, KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
            await(() -> {
                synchronized (received) {
                    return new String(received.toByteArray(), StandardCharsets.ISO_8859_1).contains("ls");
                }
            });
        }
    }
}
