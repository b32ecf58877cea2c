/*
 * The view-side hooks the emulator calls; the size comes columns first, the reverse of OutputSink.
 */
package app.terminal.render;

/**
 * What the emulator tells its view: a bell, a changed screen, and a size the remote side asked
 * for (columns, rows).
 */
public interface TerminalCallbacks {
    void onRefresh();

    void onClear();

    void onCursorMove(int columns, int rows);
}
