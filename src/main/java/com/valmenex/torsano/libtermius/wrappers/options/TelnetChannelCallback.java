/*
 * Receives the connect, data, disconnect and error events that TelnetOptions forwards one-to-one
 * from the Telnet client.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

/**
 * The events of a Telnet connection, handed on by TelnetOptions from the client.
 */
public interface TelnetChannelCallback {
    void onConnect();

    void onData(byte[] data);

    void onDisconnect();

    void onError(int type, int code, String message);
}
