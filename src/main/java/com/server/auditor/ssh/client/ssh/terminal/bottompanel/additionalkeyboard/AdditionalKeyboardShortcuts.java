/*
 * Constant key names shared by the extra keys. The arrays feed the default rows, and the lists
 * group names by kind. Each name should match a case in AdditionalKeyboard's mapping, or the key
 * sends its name as text.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import java.util.Arrays;
import java.util.List;

/**
 * The names of the extra keys, by kind, and the groups of four stored by default.
 */
public class AdditionalKeyboardShortcuts {

    /** Left, Right, Up, Down, Home, End, PgUp, PgDn. */
    public static final String[] keyLabels = {"←", "→", "↑", "↓", "Home", "End", "PgUp", "PgDn"};

    public static final String[] extraKeys = {"Esc", "Tab", "Enter", "Space", "Backspace", "Del", "Ins", "Paste"};

    public static final String[] modifierKeys = {"Ctrl", "Alt"};

    public static final String[] stickyKeys = {};

    /**
     * Read four at a time by reloadKeys, so any remainder short of four is not shown; these 16
     * names give four rows.
     */
    public static final String[] defaultShortcuts = {
            "Esc", "Tab", "Ctrl", "Alt",
            "←", "→", "↑", "↓",
            "/", "-", "|", "~",
            "Home", "End", "PgUp", "PgDn"};

    public static final String[] proShortcuts = {"F1", "F2", "F3", "F4"};

    public static final List<String> MAIN_KEYS = Arrays.asList("Esc", "Tab", "Enter", "Space", "Backspace");
    public static final List<String> MODIFIER_KEYS = Arrays.asList("Ctrl", "Alt");
    /**
     * Built from the first four keyLabels, so reordering that array changes this list.
     */
    public static final List<String> ARROW_KEYS = Arrays.asList(keyLabels[0], keyLabels[1], keyLabels[2], keyLabels[3]);
    public static final List<String> NAVIGATION_KEYS = Arrays.asList("Home", "End", "PgUp", "PgDn", "Del", "Ins");
    public static final List<String> FUNCTION_KEYS = Arrays.asList(
            "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12");
    public static final List<String> SYMBOL_KEYS = Arrays.asList(
            "/", "\\", "-", "_", "|", "~", "`", "'", "\"", ":", ";", "*", "&", "$", "#", "!", "<", ">",
            "(", ")", "[", "]", "{", "}");
    /**
     * Names in this caret form take AdditionalKeyboard's Ctrl-letter path.
     */
    public static final List<String> CONTROL_KEYS = Arrays.asList("^C", "^D", "^Z", "^L", "^R", "^A", "^E");
    public static final List<String> EXTRA_KEYS = Arrays.asList("Paste");
    public static final List<String> OPTIONAL_KEYS = Arrays.asList("^W", "^U", "^K", "^X");
    /**
     * Arrays.asList wraps proShortcuts without copying, so a write to that array shows in this
     * list. All these lists are fixed-size and reject add or remove.
     */
    public static final List<String> PRO_KEYS = Arrays.asList(proShortcuts);
}
