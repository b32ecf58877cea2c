/*
 * Runs a terminal session over telnet. The session owns a TelnetClient and installs a
 * TelnetCallbackAdapter into the options during construction, so the adapter is already in place
 * when connect hands those options to the client. The adapter reaches the package-private client,
 * connected flag and output stream to report state and deliver received bytes. setOutputStream
 * must be called before data arrives or disconnect is called. Outgoing keystrokes pass through
 * write only while the session is connected.
 */
package app.torsano.telnet;

import session.core.SessionLogger;
import session.core.TerminalSession;
import app.torsano.model.ConnectionType;
import app.torsano.model.OSType;
import app.torsano.model.TerminalType;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.utils.common.TerminalUtils;
import com.valmenex.torsano.libtermius.TelnetClient;
import com.valmenex.torsano.libtermius.wrappers.options.TelnetOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

public final class TelnetSession extends TerminalSession {

    /**
     * Package-private so the callback adapter can dispose the client and update the connection
     * state.
     */
    final TelnetClient client;
    private final SessionLogger logger;
    private TelnetOptions options;
    boolean connected;
    OutputStream outputStream;


    /**
     * options must be non-null, because setupCallback attaches the adapter to it immediately.
     */
    public TelnetSession(ConnectionType type, TelnetOptions options) {
        super(type);

        client = new TelnetClient();
        logger = new SessionLogger();
        connected = false;
        outputStream = null;

        this.options = options;

        setupCallback();
    }

    @Override
    public void connect() {
        // The outcome reaches this session through the adapter's onConnect or onError callbacks.
        this.client.connect(this.options);
    }

    /**
     * The client is closed before the output stream. Errors from closing the stream are logged,
     * not thrown.
     */
    @Override
    public void disconnect() {
        this.client.close();
        try {
            this.outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onTerminalSessionTypeUpdate(TerminalType type) {

    }

    @Override
    public List<String> getHistoryCommands() {
        return new ArrayList<>();
    }

    @Override
    public SessionLogger getLogger() {
        return this.logger;
    }

    @Override
    public OSType getOSType() {
        return OSType.Unknown;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * The client takes rows before columns, and the pixel sizes are ignored. Any failure is
     * reported and returns false.
     */
    @Override
    protected boolean resizeImpl(int widthChars, int heightChars, int widthPixels,
                                 int heightPixels) {
        try {
            this.client.resize(heightChars, widthChars);
            return true;
        } catch (Exception e){
            TerminalUtils.getInstance().getErrorReporter().report(e);
            Logger.error(e);
            return false;
        }
    }

    @Override
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void write(byte[] bytes) {
        // Input is silently dropped while the session is not connected.
        if (isConnected()) {

            // A lone carriage return (13) is turned into a line feed (10) by rewriting the
            // caller's array. Multi-byte writes are sent unchanged.
            if (bytes.length == 1) {
                if (((int) bytes[0]) == 13) {
                    bytes[0] = (byte) 10;
                }
            }

            client.send(bytes);
        }
    }

    /**
     * Wires the adapter into the options so that client events reach this session.
     */
    private void setupCallback() {
        this.options.setTelnetChannelCallback(new TelnetCallbackAdapter(this));
    }
}
