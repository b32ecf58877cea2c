// Stand-in for the native SSH library's shell stream (libtermius RemoteTerminal): an open shell
// channel with a pseudo-terminal, over Apache MINA sshd.
package com.valmenex.torsano.libtermius;

import org.apache.sshd.client.channel.ChannelShell;

import java.io.IOException;
import java.io.OutputStream;

public class RemoteTerminal {
    private final ChannelShell channel;
    private final OutputStream input;

    RemoteTerminal(ChannelShell channel) {
        this.channel = channel;
        this.input = channel.getInvertedIn();
    }

    /** Sends keyboard input to the remote shell; a closed channel ends the shell's onData. */
    public void write(byte[] data) {
        try {
            input.write(data);
            input.flush();
        } catch (IOException ignored) {
            // the shell's reading thread reports the disconnect
        }
    }

    /** New terminal size in characters and pixels. */
    public void resize(int columns, int rows, int width, int height) {
        try {
            channel.sendWindowChange(columns, rows, height, width);
        } catch (IOException ignored) {
            // the shell's reading thread reports the disconnect
        }
    }

    public void close() {
        channel.close(false);
    }
}
