/*
 * Relays telnet client events to the owning TelnetSession. It updates the session's connected
 * flag, notifies its listeners, and copies incoming bytes to the session's output stream.
 * Disconnects and errors also dispose the client.
 */
package app.torsano.telnet;

import com.crashlytics.android.Crashlytics;
import com.valmenex.torsano.libtermius.wrappers.options.TelnetChannelCallback;

import java.io.IOException;

class TelnetCallbackAdapter implements TelnetChannelCallback {

    final TelnetSession owner;

    TelnetCallbackAdapter(TelnetSession owner) {
        this.owner = owner;
    }

    /**
     * The flag is set before notifying, so listeners that query isConnected see true.
     */
    @Override
    public void onConnect() {
        owner.connected = true;

        owner.notifyOnConnected();

        owner.notifyOnMetadata();
    }

    /**
     * Requires the session's output stream to have been set through setOutputStream before data
     * arrives. Each chunk is flushed at once, and write failures are logged rather than
     * propagated.
     */
    @Override
    public void onData(byte[] data) {
        try {
            owner.outputStream.write(data);
            owner.outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * The client is disposed only after listeners have been told about the disconnect.
     */
    @Override
    public void onDisconnect() {
        owner.connected = false;
        owner.notifyOnDisconnected();
        owner.client.dispose();
    }

    /**
     * The error type, code and message are packed into a single exception for the fail listeners.
     */
    @Override
    public void onError(int i, int i1, String s) {
        owner.notifyOnFail(new RuntimeException("Error type=" + i + "; error=" + i1 + " message=" + s));
        owner.client.dispose();
    }
}
