/*
 * Builds a TerminalEmulator for a terminal type; a null type stays null, and any other is encoded
 * with the platform's default charset.
 */
package app.terminal.render;

/**
 * Makes the emulator for a terminal type; the type's name is kept as the emulator's raw data.
 */
public final class ResponseFactory {
    private ResponseFactory() {
    }

    public static TerminalEmulator create(String terminalType, int columns, int rows) {
        return new TerminalEmulator(columns, rows, terminalType == null ? null : terminalType.getBytes());
    }
}
