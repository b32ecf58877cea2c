// Stand-in for the native side of the app's TelnetClient (libtermius): a Robolectric shadow that
// speaks Telnet over a socket: option negotiation for terminal type, window size, echo and
// suppress-go-ahead, and the login and password prompts answered from the options. Its reading
// thread calls the options' callbacks, as the native library did.
package com.valmenex.torsano.libtermius;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@Implements(className = "com.valmenex.torsano.libtermius.TelnetClient", isInAndroidSdk = false)
public class ShadowTelnetClient {
    private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
    private static final int ECHO = 1, SGA = 3, TTYPE = 24, NAWS = 31;
    private static final int NETWORK = 1; // the app's Error.NETWORK

    private volatile Socket socket;
    private OutputStream out;
    private String terminalType = "xterm";
    private int columns = 80;
    private int rows = 24;
    private boolean windowSizeAgreed;

    @Implementation
    protected void init() {
    }

    @Implementation
    protected void dispose() {
        close();
    }

    @Implementation
    protected void connect(@ClassName("com.valmenex.torsano.libtermius.TelnetClient$ITelnetOptions") Object ops) {
        PtyOptions pty = Callbacks.call(ops, "getPtyOptions");
        if (pty != null) {
            terminalType = pty.getTerminalType();
            columns = pty.getColumns();
            rows = pty.getRows();
        }
        Thread reader = new Thread(() -> {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(Callbacks.text(ops, "getHost"),
                        Callbacks.<Integer>call(ops, "getPort")), 15_000);
                socket = s;
                out = s.getOutputStream();
            } catch (IOException e) {
                Callbacks.call(ops, "onError", NETWORK, 0, String.valueOf(e.getMessage()));
                return;
            }
            Callbacks.call(ops, "onConnect");
            try {
                read(ops, socket.getInputStream());
            } catch (IOException e) {
                // closed
            }
            Callbacks.call(ops, "onDisconnect");
        }, "telnet");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Object ops, InputStream in) throws IOException {
        String username = Callbacks.text(ops, "getUsername");
        String password = Callbacks.text(ops, "getPassword");
        StringBuilder recent = new StringBuilder();
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int n;
        while ((n = in.read(buffer)) > 0) {
            for (int i = 0; i < n; i++) {
                int b = buffer[i] & 0xff;
                if (b != IAC) {
                    data.write(b);
                    continue;
                }
                int command = i + 1 < n ? buffer[++i] & 0xff : in.read();
                if (command == IAC) {
                    data.write(IAC);
                } else if (command == DO || command == DONT || command == WILL || command == WONT) {
                    negotiate(command, i + 1 < n ? buffer[++i] & 0xff : in.read());
                } else if (command == SB) {
                    // sub-negotiation: only TTYPE SEND is answered
                    ByteArrayOutputStream sub = new ByteArrayOutputStream();
                    int prev = -1, c;
                    while (true) {
                        c = i + 1 < n ? buffer[++i] & 0xff : in.read();
                        if (c < 0 || (prev == IAC && c == SE)) {
                            break;
                        }
                        sub.write(c);
                        prev = c;
                    }
                    byte[] body = sub.toByteArray();
                    if (body.length >= 2 && (body[0] & 0xff) == TTYPE && body[1] == 1) {
                        ByteArrayOutputStream reply = new ByteArrayOutputStream();
                        reply.write(new byte[]{(byte) IAC, (byte) SB, (byte) TTYPE, 0});
                        reply.write(terminalType.getBytes(StandardCharsets.US_ASCII));
                        reply.write(new byte[]{(byte) IAC, (byte) SE});
                        sendRaw(reply.toByteArray());
                    }
                }
            }
            if (data.size() > 0) {
                byte[] chunk = data.toByteArray();
                data.reset();
                Callbacks.call(ops, "onData", chunk);
                recent.append(new String(chunk, StandardCharsets.ISO_8859_1));
                String tail = recent.toString().toLowerCase(Locale.ROOT).trim();
                if (!username.isEmpty() && (tail.endsWith("login:") || tail.endsWith("username:"))) {
                    sendLine(username);
                    username = "";
                    recent.setLength(0);
                } else if (!password.isEmpty() && tail.endsWith("password:")) {
                    sendLine(password);
                    password = "";
                    recent.setLength(0);
                }
                if (recent.length() > 256) {
                    recent.delete(0, recent.length() - 64);
                }
            }
        }
    }

    private void negotiate(int command, int option) throws IOException {
        if (command == DO) {
            boolean will = option == TTYPE || option == NAWS;
            sendRaw(new byte[]{(byte) IAC, (byte) (will ? WILL : WONT), (byte) option});
            if (option == NAWS) {
                windowSizeAgreed = true;
                sendWindowSize();
            }
        } else if (command == WILL) {
            boolean agree = option == ECHO || option == SGA;
            sendRaw(new byte[]{(byte) IAC, (byte) (agree ? DO : DONT), (byte) option});
        }
    }

    private void sendWindowSize() throws IOException {
        sendRaw(new byte[]{(byte) IAC, (byte) SB, (byte) NAWS, (byte) (columns >> 8), (byte) columns,
                (byte) (rows >> 8), (byte) rows, (byte) IAC, (byte) SE});
    }

    private void sendLine(String text) {
        send((text + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void sendRaw(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** Sends data, doubling each IAC byte; a closed connection is reported by the reading thread. */
    @Implementation
    protected void send(byte[] data) {
        ByteArrayOutputStream escaped = new ByteArrayOutputStream(data.length + 8);
        for (byte b : data) {
            escaped.write(b);
            if ((b & 0xff) == IAC) {
                escaped.write(b);
            }
        }
        try {
            sendRaw(escaped.toByteArray());
        } catch (IOException ignored) {
            // the reading thread ends and reports the disconnect
        }
    }

    /** The app passes rows first, then columns (TelnetSession.resizeImpl). */
    @Implementation
    protected void resize(int width, int height) {
        rows = width;
        columns = height;
        try {
            if (windowSizeAgreed) {
                sendWindowSize();
            }
        } catch (IOException ignored) {
            // the reading thread ends and reports the disconnect
        }
    }

    @Implementation
    protected void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }
}
