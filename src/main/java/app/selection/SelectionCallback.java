/*
 * Lets the selection ask its view to scroll during a drag, leave copy mode, or report paste mode.
 */
package app.selection;

/**
 * What the selection asks of its terminal view: scroll while a drag passes the top or bottom
 * edge, and leave copy mode.
 */
public interface SelectionCallback {
    void onCursorMove(int lines, boolean down);

    void onCancel();

    void onPasteModeChanged(boolean isActive);
}
