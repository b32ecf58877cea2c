/*
 * One key from the extra-keys row, built either from text or from a fixed Key; kind tells which,
 * and the other field stays null.
 */
package app.terminal.core;

/**
 * A key from the app's extra-keys row: text to type, or one of the fixed keys.
 */
public class KeyEvent {
    public enum Kind {
        Terminal_Key, Other_Key
    }

    public enum Key {
        Tab, Colon, Dot, Slash, Space, Dollar, Minus, Question, CtrlC, CtrlL, CtrlX, CtrlZ
    }

    private final Kind kind;
    private final String text;
    private final Key key;

    /**
     * Text keys are Terminal_Key with a null key.
     */
    public KeyEvent(String text) {
        this.kind = Kind.Terminal_Key;
        this.text = text;
        this.key = null;
    }

    /**
     * Fixed keys are Other_Key with null text.
     */
    public KeyEvent(Key key) {
        this.kind = Kind.Other_Key;
        this.text = null;
        this.key = key;
    }

    public Kind getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public Key getKey() {
        return key;
    }
}
