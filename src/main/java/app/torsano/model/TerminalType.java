/*
 * Terminal types, each paired with the name string sent for it. fromValue looks a type up by that
 * string.
 */
package app.torsano.model;

public enum TerminalType {

    VANILLA("vanilla"),

    VT100("vt100"),

    XTERM("xterm"),

    XTERM256("xterm-256color");

    private String value;

    private TerminalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares against the stored strings, not the constant names. For example, "XTERM-256COLOR"
     * gives XTERM256.
     */
    public static TerminalType fromValue(String value) {
        for(TerminalType type : values()) {
            if(type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        // Any string that matches no type, including null, falls back to VT100.
        return VT100;
    }

}
