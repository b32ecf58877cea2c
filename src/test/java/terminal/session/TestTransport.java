/*
 * Lets a session test play the remote end of a session. The test pushes text in through receive,
 * and it lands in the output stream the session registered with setOutputStream. Everything the
 * session sends through write is buffered for written() to read back. connect marks the transport
 * connected and fires the connected notification, and resizes are recorded instead of sent.
 * setOutputStream must come before the first receive.
 */
package terminal.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.torsano.model.ConnectionType;
import app.torsano.model.OSType;
import app.torsano.model.TerminalType;
import session.core.SessionLogger;

/** A transport the test drives: what it "receives" goes to the session, what the session writes is kept. */
public class TestTransport extends session.core.TerminalSession {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private OutputStream stdout;
    private boolean connected;
    public final List<int[]> resizes = new ArrayList<>();

    TestTransport() {
        super(ConnectionType.SSH);
    }

    /**
     * Throws NullPointerException if setOutputStream has not been called, since stdout is still
     * null then.
     */
    public void receive(String text) throws IOException {
        stdout.write(text.getBytes(StandardCharsets.UTF_8));
        stdout.flush();
    }

    /**
     * Decodes every byte written so far as UTF-8. A multi-byte character split across two write
     * calls decodes correctly only once both parts have arrived.
     */
    public synchronized String written() {
        return new String(written.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void write(byte[] bytes) {
        written.write(bytes, 0, bytes.length);
    }

    @Override
    public void connect() {
        connected = true;
        notifyOnConnected();
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    protected synchronized boolean resizeImpl(int rows, int columns, int width, int height) {
        // Each call appends one array in argument order, e.g. resizeImpl(30, 100, 800, 600) adds
        // {30, 100, 800, 600}. The list is public so tests can inspect it, and returning true
        // reports success.
        resizes.add(new int[]{rows, columns, width, height});
        return true;
    }

    @Override
    public void setOutputStream(OutputStream stdout) {
        this.stdout = stdout;
    }

    @Override
    public SessionLogger getLogger() {
        return new SessionLogger();
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType type) {
    }

    @Override
    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    @Override
    public OSType getOSType() {
        return OSType.Android;
    }
}
