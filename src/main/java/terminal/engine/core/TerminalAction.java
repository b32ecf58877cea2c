/*
 * Wraps the stored action name, and toString returns it unchanged. No equality is defined, so two
 * instances with the same name are different objects.
 */
package terminal.engine.core;

/**
 * An action the user bound to a hardware gesture (fingerprint swipe, volume key, shake), by the
 * name the preference stores; "Disabled" binds none.
 */
public class TerminalAction {
    private final String name;

    public TerminalAction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
