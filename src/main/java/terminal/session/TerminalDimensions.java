/*
 * Gives an input interceptor the cursor's current line and its flat position on screen, both read
 * live from the session's emulator.
 */
package terminal.session;

import app.terminal.core.input.CursorProvider;

class TerminalDimensions implements CursorProvider {

    final TerminalSession terminal;

    TerminalDimensions(TerminalSession terminal) {
        this.terminal = terminal;
    }

    @Override
    public long[] getCurrentLine() {
        return this.terminal.emulator.getCurrentLine();
    }

    @Override
    public int getCursorIndex() {
        int columns = this.terminal.emulator.getActiveBuffer().getColumns();
        // The index is row-major: row 2, column 5 on an 80-column buffer gives 2*80+5 = 165.
        return (this.terminal.emulator.getCursorRow() * columns) + this.terminal.emulator.getCursorColumn();
    }
}
