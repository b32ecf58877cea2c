/*
 * Placeholder TerminalSession that never connects. connect, disconnect, write, setOutputStream and
 * the type hook do nothing, isConnected is always false, the history is empty and the OS type is
 * Android.
 */
package transport.stub;

import app.torsano.model.ConnectionType;
import app.torsano.model.OSType;
import app.torsano.model.TerminalType;
import session.core.SessionLogger;
import session.core.TerminalSession;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StubTransport extends TerminalSession {

    public StubTransport(ConnectionType mTransportType) {
        super(mTransportType);
    }

    @Override
    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    @Override
    public SessionLogger getLogger() {
        // Each call returns a new empty SessionLogger, so lines appended through one call's logger
        // are not seen through the next.
        return new SessionLogger();
    }

    @Override
    public OSType getOSType() {
        return OSType.Android;
    }

    @Override
    public void connect() throws Exception {
    }

    @Override
    public void disconnect() throws Exception {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType transportTerminalSessionType) {

    }

    @Override
    protected boolean resizeImpl(int rowsNum, int colsNum, int width, int height) {
        // Returning false means resize never stores a size, so width and height stay 0.
        return false;
    }

    @Override
    public void setOutputStream(OutputStream stdout) {
        // stub
    }

    @Override
    public void write(byte[] bytes) {
        // stub
    }
}
