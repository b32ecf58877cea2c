package terminal.session;

import app.terminal.core.OutputSink;

class TransportOutput implements OutputSink {
    final TerminalSession terminal;

    TransportOutput(TerminalSession terminal) {
        this.terminal = terminal;
    }

    @Override
    public void write(byte[] bArr) {
        this.terminal.mTransport.write(bArr);
    }

    @Override
    public void onCursorMove(int i, int i2) {
        if (this.terminal.screenListener != null) {
            this.terminal.screenListener.onCursorMove(i, i2);
        }
    }
}
