/*
 * A snapshot of the drawn lines that stays fixed while the emulator keeps writing.
 */
package app.terminal.render;

/**
 * A copy of the drawn screen lines taken under the emulator's lock.
 */
public class CellGrid {
    public final int rows;
    public final int columns;
    public final long[][] cells;

    public CellGrid(int rows, int columns, long[][] lines) {
        this.rows = rows;
        this.columns = columns;
        this.cells = new long[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // Each line is cloned, so later writes to the buffer do not change the snapshot; rows
            // and columns are stored as given, not taken from the arrays.
            this.cells[i] = lines[i].clone();
        }
    }
}
