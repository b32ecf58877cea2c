/*
 * Lets an input interceptor read the cursor's line and position.
 */
package app.terminal.core.input;

/**
 * The cursor's line and its linear position, row * columns + column.
 */
public interface CursorProvider {
    long[] getCurrentLine();

    int getCursorIndex();
}
