/*
 * Receives the emulator's window title whenever the parser sees it change.
 */
package terminal.session;

public interface OutputListener {
    void onOutput(String str);
}
