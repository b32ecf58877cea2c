/*
 * Turns keys into the characters sent for them. encode takes a key's escape sequence as it is, and
 * toControlChar maps the character typed with Ctrl to its control code.
 */
package app.terminal.core;

import term.engine.core.TerminalKey;

/**
 * Turns keys into what the terminal sends for them.
 */
public final class KeyEncoder {
    private KeyEncoder() {
    }

    /** The key's escape sequence, or null for a modifier key. */
    public static char[] encode(TerminalKey key) {
        return key.getSequence() == null ? null : key.getSequence().toCharArray();
    }

    /** Ctrl with a letter gives 1 to 26; with @ [ \ ] ^ _ and space their C0 codes; ? gives DEL. */
    public static char toControlChar(char c) {
        if (c >= 'a' && c <= 'z') {
            return (char) (c - 'a' + 1);
        }
        // Upper-case letters also land here: 'C' gives 3, like 'c', and '[' gives 27, ESC.
        if (c >= '@' && c <= '_') {
            return (char) (c - '@');
        }
        if (c == ' ') {
            return 0;
        }
        if (c == '?') {
            return 0x7f;
        }
        // Any other character is returned unchanged.
        return c;
    }
}
