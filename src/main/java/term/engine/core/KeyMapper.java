/*
 * Static helper turning a key event into the plain character it types.
 */
package term.engine.core;

import android.view.KeyEvent;

/**
 * The character an Android key event types, without the Ctrl and Alt modifiers (the terminal
 * applies those itself).
 */
public final class KeyMapper {
    private KeyMapper() {
    }

    public static char translate(int keyCode, KeyEvent event) {
        // With the Ctrl and Alt bits cleared, Ctrl+C gives 'c' here.
        int meta = event.getMetaState() & ~(KeyEvent.META_CTRL_MASK | KeyEvent.META_ALT_MASK);
        int ch = event.getUnicodeChar(meta);
        // getUnicodeChar gives 0 for keys that type nothing; Tab and Space fall back to their
        // characters, and any other such key returns the character 0.
        if (ch == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_TAB:
                    return '\t';
                case KeyEvent.KEYCODE_SPACE:
                    return ' ';
                default:
                    break;
            }
        }
        return (char) ch;
    }
}
