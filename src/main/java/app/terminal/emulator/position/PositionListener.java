/*
 * Reads and follows the cursor as one linear number.
 */
package app.terminal.emulator.position;

/**
 * Follows the cursor as a linear position, row * columns + column.
 */
public interface PositionListener {
    int getPosition();

    void onPositionChanged(int position);
}
