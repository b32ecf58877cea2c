package app.terminal.render;

/**
 * Fixed replies the emulator sends back to the remote side.
 */
final class TerminalResponses {
    /** Device status: terminal OK. */
    static final byte[] deviceStatusReport = {0x1B, '[', '0', 'n'};

    private TerminalResponses() {
    }
}
