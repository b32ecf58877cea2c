/*
 * Actions that touch gestures trigger on the terminal view.
 */
package app.terminal.gesture;

/**
 * What touch gestures do to the terminal: zoom, scroll the drawn lines, and cursor keys.
 */
public interface NavigationListener {
    void zoom(float scale);

    /**
     * Negative counts show earlier lines, as TerminalTouchHandler sends for a downward drag.
     */
    void scrollBy(int lines, boolean fromSelection);

    void moveHome();

    void end();

    void moveUp();

    void moveDown();

    void moveLeft();

    void moveRight();

    void pageUp();

    void pageDown();
}
