/*
 * Replies to the remote side and size requests; the size comes rows first, the reverse of
 * TerminalCallbacks.onCursorMove.
 */
package app.terminal.core;

/**
 * Where the emulator sends its replies (bytes for the remote side) and the terminal size the
 * remote side asked for (rows, columns).
 */
public interface OutputSink {
    void write(byte[] bytes);

    void onCursorMove(int rows, int columns);
}
