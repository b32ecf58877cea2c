/*
 * Java front for a native Telnet client. Construction calls native init. connect takes an options
 * object that supplies host, credentials and PTY settings and receives the connect, error, data
 * and disconnect callbacks. send and resize act on that connection.
 */
package com.valmenex.torsano.libtermius;

public final class TelnetClient {

    @SuppressWarnings("unused")
    private long mObj = 0;

    public TelnetClient() {
        this.init();
    }
    private native void init();
    public native void dispose();

    public native void connect(ITelnetOptions ops);
    public native void send(byte[] data);
    public native void resize(int width, int height);
    public native void close();

    public static interface ITelnetOptions {
        String getHost();
        int getPort();
        String getUsername();
        String getPassword();
        PtyOptions getPtyOptions();

        void onConnect();
        void onError(int type, int code, String message);
        void onData(byte[] data);
        void onDisconnect();
    }
}
