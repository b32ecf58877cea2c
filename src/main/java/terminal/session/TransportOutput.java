/*
 * Lets the emulator write its replies straight to the transport on the calling thread, and
 * forwards cursor moves to the screen listener when one is set.
 */
package terminal.session;

import app.terminal.core.OutputSink;

class TransportOutput implements OutputSink {
    final TerminalSession terminal;

    TransportOutput(TerminalSession terminal) {
        this.terminal = terminal;
    }

    @Override
    public void write(byte[] bytes) {
        this.terminal.mTransport.write(bytes);
    }

    @Override
    public void onCursorMove(int rows, int columns) {
        if (this.terminal.screenListener != null) {
            this.terminal.screenListener.onCursorMove(rows, columns);
        }
    }
}
