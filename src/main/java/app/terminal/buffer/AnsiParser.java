/*
 * Turns the incoming character stream into emulator calls using a state machine. The state and the
 * CSI parameters live in fields, so a sequence split across two write calls resumes where it
 * stopped. GROUND prints characters and ESC chooses the next state. CSI collects numeric
 * parameters until a final byte triggers dispatch, and OSC collects text until BEL or ESC
 * backslash triggers osc. Strings opened by ESC P, X, ^ or _ are skipped up to their terminator.
 */
package app.terminal.buffer;

import java.util.Arrays;

import app.terminal.render.TerminalEmulator;

/**
 * Reads the text coming from the remote side and drives the emulator: printable text and C0
 * controls go to printChar, escape, CSI and OSC sequences to the emulator's operations. A
 * sequence cut between two writes carries on in the next one; an unknown or broken one is
 * dropped and the text after it prints normally.
 */
public class AnsiParser {
    private static final int GROUND = 0;
    private static final int ESCAPE = 1;
    private static final int ESCAPE_CHARSET = 2;
    private static final int ESCAPE_HASH = 3;
    private static final int CSI = 4;
    private static final int OSC = 5;
    private static final int OSC_ESCAPE = 6;
    private static final int STRING = 7;
    private static final int STRING_ESCAPE = 8;
    /**
     * Once 32 parameters exist the count stops growing, and later digits run on into the last
     * slot.
     */
    private static final int MAX_PARAMS = 32;
    /**
     * An OSC reaching this length is abandoned when the next character arrives.
     */
    private static final int MAX_OSC = 4096;

    private final TerminalEmulator emulator;
    private int state = GROUND;
    /**
     * Zeroed at each CSI start. A zero slot means the parameter was missing or given as 0, and
     * param() then substitutes the default.
     */
    private final int[] params = new int[MAX_PARAMS];
    private int paramCount;
    /**
     * Holds the latest of <, =, > or ? seen in the sequence, or 0 when there was none.
     */
    private char privateMarker;
    /**
     * Set by any intermediate byte; such a sequence is read to its end and then ignored.
     */
    private boolean intermediate;
    private final StringBuilder osc = new StringBuilder();

    public AnsiParser(TerminalEmulator emulator) {
        this.emulator = emulator;
    }

    public void write(String text) {
        // The emulator's lock is held for the whole string, so other code locking the emulator
        // sees it only between writes.
        synchronized (emulator) {
            for (int i = 0; i < text.length(); i++) {
                process(text.charAt(i));
            }
        }
    }

    private void process(char ch) {
        switch (state) {
            case GROUND:
                // ESC is the only character GROUND intercepts; every other character, controls
                // included, goes to printChar.
                if (ch == 0x1B) {
                    state = ESCAPE;
                } else {
                    emulator.printChar(ch);
                }
                break;
            case ESCAPE:
                escape(ch);
                break;
            case ESCAPE_CHARSET:
                // The character after ESC (, ), * or + is consumed and has no effect.
                state = GROUND;
                break;
            case ESCAPE_HASH:
                // Only ESC # 8 acts; any other character after # is dropped.
                if (ch == '8') {
                    emulator.fillWithBlankLines();
                }
                state = GROUND;
                break;
            case CSI:
                csi(ch);
                break;
            case OSC:
                // BEL runs the collected OSC; ESC may begin the ESC backslash terminator; CAN or
                // SUB abandon the string.
                if (ch == 0x07) {
                    osc();
                    state = GROUND;
                } else if (ch == 0x1B) {
                    state = OSC_ESCAPE;
                } else if (ch == 0x18 || ch == 0x1A || osc.length() >= MAX_OSC) {
                    state = GROUND;
                } else {
                    osc.append(ch);
                }
                break;
            case OSC_ESCAPE:
                // Any character but backslash abandons the OSC unrun and is handled as the start
                // of a new escape, so ESC [ here begins a CSI.
                if (ch == '\\') {
                    osc();
                    state = GROUND;
                } else {
                    state = ESCAPE;
                    escape(ch);
                }
                break;
            case STRING:
                // The string's contents are discarded; an ESC not followed by backslash returns to
                // skipping.
                if (ch == 0x1B) {
                    state = STRING_ESCAPE;
                } else if (ch == 0x07 || ch == 0x18 || ch == 0x1A) {
                    state = GROUND;
                }
                break;
            case STRING_ESCAPE:
                state = ch == '\\' ? GROUND : STRING;
                break;
        }
    }

    private void escape(char ch) {
        // GROUND is the default, so an unknown final character ends the escape; the cases below
        // set another state when more characters must follow.
        state = GROUND;
        switch (ch) {
            case '[':
                state = CSI;
                paramCount = 0;
                privateMarker = 0;
                intermediate = false;
                // Clearing params lets each slot build its digits up from zero.
                Arrays.fill(params, 0);
                break;
            case ']':
                state = OSC;
                osc.setLength(0);
                break;
            case 'P':
            case 'X':
            case '^':
            case '_':
                state = STRING;
                break;
            case '(':
            case ')':
            case '*':
            case '+':
                state = ESCAPE_CHARSET;
                break;
            case '#':
                state = ESCAPE_HASH;
                break;
            // A second ESC restarts the escape, so ESC ESC [ still begins a CSI.
            case 0x1B:
                state = ESCAPE;
                break;
            case '7':
                emulator.saveCursor();
                break;
            case '8':
                emulator.restoreCursor();
                break;
            case 'D':
                emulator.moveCursorVertically(false);
                break;
            case 'M':
                emulator.moveCursorVertically(true);
                break;
            case 'E':
                emulator.cursorDown();
                break;
            case 'H':
                emulator.setTabStop();
                break;
            case 'c':
                // ESC c passes an empty parameter list to applyGraphicRendition, -1 for both
                // margins and mode 2 to eraseDisplay.
                emulator.applyGraphicRendition(new int[0], 0);
                emulator.setMargins(-1, -1);
                emulator.eraseDisplay(2);
                break;
            default:
                // A C0 control inside an escape runs at once and the escape continues, so ESC CR 7
                // still saves the cursor.
                if (ch < 0x20) {
                    emulator.handleControlChar(ch);
                    state = ESCAPE;
                }
                break;
        }
    }

    private int param(int index, int defaultValue) {
        // Missing and zero parameters both take the default, so CSI 0 A and CSI A each move one
        // line.
        return index < paramCount && params[index] != 0 ? params[index] : defaultValue;
    }

    private void csi(char ch) {
        // Digits build the current parameter in base 10, capped at 65535, so "99999" ends up as
        // 65535. The first digit creates parameter one.
        if (ch >= '0' && ch <= '9') {
            if (paramCount == 0) {
                paramCount = 1;
            }
            int i = paramCount - 1;
            params[i] = Math.min(params[i] * 10 + (ch - '0'), 0xFFFF);
        } else if (ch == ';' || ch == ':') {
            if (paramCount == 0) {
                paramCount = 1;
            }
            if (paramCount < MAX_PARAMS) {
                paramCount++;
            }
        } else if (ch >= '<' && ch <= '?') {
            privateMarker = ch;
        } else if (ch >= 0x20 && ch <= 0x2F) {
            intermediate = true;
        } else if (ch >= 0x40 && ch <= 0x7E) {
            // A final byte ends the sequence, and it is dispatched only when there were no
            // intermediates.
            state = GROUND;
            if (!intermediate) {
                dispatch(ch);
            }
        } else if (ch == 0x1B) {
            state = ESCAPE;
        } else if (ch == 0x18 || ch == 0x1A) {
            state = GROUND;
        } else if (ch < 0x20) {
            emulator.handleControlChar(ch);
        } else {
            // Anything else cannot be in a control sequence: it ends the sequence unexecuted.
            state = GROUND;
        }
    }

    private void dispatch(char command) {
        // Most commands read the first parameter as a count that defaults to 1. col and row are
        // read before any move, so relative moves start from where the cursor stood.
        int n = param(0, 1);
        int col = emulator.getCursorColumn();
        int row = emulator.getCursorRow();
        boolean origin = emulator.getActiveBuffer().isReverseVideo();
        if (privateMarker == '?') {
            if (command == 'h' || command == 'l') {
                // Every parameter of h or l is applied in turn; with none given the loop runs once
                // with params[0] equal to 0.
                for (int i = 0; i < Math.max(paramCount, 1); i++) {
                    emulator.setPrivateMode(params[i], command == 'h');
                }
            } else if (command == 'n') {
                emulator.deviceStatusReport(param(0, 0), true);
            }
            return;
        }
        // Any other marker makes the whole sequence a no-op.
        if (privateMarker != 0) {
            return;
        }
        switch (command) {
            case '@':
                emulator.insertSpacesWithAttributes(n);
                break;
            case 'A':
                emulator.moveCursorTo(col, row - n, 1);
                break;
            case 'B':
                emulator.moveCursorTo(col, row + n, 1);
                break;
            case 'C':
            case 'a':
                emulator.moveCursorTo(col + n, row, 0);
                break;
            case 'D':
                emulator.moveCursorTo(col - n, row, 0);
                break;
            case 'E':
                emulator.moveCursorTo(0, row + n, 1);
                break;
            case 'F':
                emulator.moveCursorTo(0, row - n, 1);
                break;
            case 'G':
            case '`':
                // The 1-based parameter is passed zero-based, so CSI 1 G passes 0.
                emulator.moveCursorToRow(n - 1);
                break;
            case 'H':
            case 'f':
                // Parameters are 1-based, so CSI 3;5H asks for zero-based column 4 and row 2. When
                // origin is set the row is offset by getScrollTop and mode 2 is passed; otherwise
                // mode 0.
                if (origin) {
                    emulator.moveCursorTo(param(1, 1) - 1, n - 1 + emulator.getScrollTop(), 2);
                } else {
                    emulator.moveCursorTo(param(1, 1) - 1, n - 1, 0);
                }
                break;
            case 'd':
                emulator.setCursorRowOneBased(n);
                break;
            case 'I':
                emulator.moveForward(n);
                break;
            case 'Z':
                emulator.moveBackward(n);
                break;
            case 'J':
                // Erase modes default to 0 when missing, unlike the counts above, which default to
                // 1.
                emulator.eraseDisplay(param(0, 0));
                break;
            case 'K':
                emulator.eraseInLine(param(0, 0));
                break;
            case 'L':
                // deleteLinesInRegion blanks at the cursor and drops the region's bottom line.
                emulator.deleteLinesInRegion(n);
                break;
            case 'M':
                // insertLinesInRegion drops the cursor line and blanks the region's bottom line.
                emulator.insertLinesInRegion(n);
                break;
            case 'S':
                emulator.deleteLines(n);
                break;
            case 'T':
                emulator.insertLines(n);
                break;
            case 'P':
                emulator.eraseCharacters(n);
                break;
            case 'X':
                emulator.insertBlankCells(n);
                break;
            case 'b':
                emulator.repeatLastChar(n);
                break;
            case 'g':
                emulator.clearTabStops(param(0, 0));
                break;
            case 'h':
            case 'l':
                // Every listed mode is applied in order, so one sequence such as CSI 4;20h sets
                // two modes.
                for (int i = 0; i < Math.max(paramCount, 1); i++) {
                    emulator.setMode(params[i], command == 'h');
                }
                break;
            case 'm':
                // Passes only the parameters actually given, plus the index of the last; a bare
                // CSI m passes an empty array and -1.
                emulator.applyGraphicRendition(Arrays.copyOf(params, paramCount), paramCount - 1);
                break;
            case 'n':
                emulator.deviceStatusReport(param(0, 0), false);
                break;
            case 'c':
                // Only parameter 0 or none gets the fixed reply bytes; other values send nothing.
                if (param(0, 0) == 0) {
                    emulator.sendOutput(new byte[]{0x1B, '[', '?', '1', ';', '2', 'c'});
                }
                break;
            case 'r':
                // Missing margins become -1 after the 1-based to 0-based shift, so a bare CSI r
                // passes -1 for both.
                emulator.setMargins(param(0, 0) - 1, param(1, 0) - 1);
                break;
            case 's':
                emulator.saveCursor();
                break;
            case 'u':
                emulator.restoreCursor();
                break;
            default:
                break;
        }
    }

    private void osc() {
        String text = osc.toString();
        int split = text.indexOf(';');
        // Splits at the first semicolon into a code and its value; with no semicolon the whole
        // text is the code and the value is empty.
        String code = split < 0 ? text : text.substring(0, split);
        String value = split < 0 ? "" : text.substring(split + 1);
        switch (code) {
            case "0":
                emulator.setIconAndTitle(value);
                emulator.setWindowTitle(value);
                break;
            case "1":
                emulator.setIconTitle(value);
                break;
            case "2":
                emulator.setTitle(value);
                emulator.setWindowTitle(value);
                break;
            case "SEC":
                // A snippet run's exit status, read by the session's output listener.
                emulator.setWindowTitle(value);
                break;
            case "4":
                String[] parts = value.split(";");
                // Reads index and color pairs from the value and ignores an odd leftover item. A
                // pair counts only when the index has 1 to 3 digits and the color parses, so
                // "1;#ff0000;2" uses just the first pair.
                for (int i = 0; i + 1 < parts.length; i += 2) {
                    Integer color = parseColor(parts[i + 1]);
                    if (color != null && parts[i].matches("\\d{1,3}")) {
                        emulator.setCursorPosition(Integer.parseInt(parts[i]), color);
                    }
                }
                break;
            case "104":
                if (value.isEmpty()) {
                    emulator.cloneScreenState();
                } else {
                    for (String index : value.split(";")) {
                        // Each index with 1 to 3 digits is applied; anything else is skipped.
                        if (index.matches("\\d{1,3}")) {
                            emulator.setCharset(Integer.parseInt(index));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /** rgb:rr/gg/bb (1 to 4 hex digits each) or #rrggbb; null when it is neither. */
    private static Integer parseColor(String spec) {
        try {
            // The hex form needs exactly six characters after "#"; a bad digit throws
            // NumberFormatException, which is caught below and returns null.
            if (spec.startsWith("#") && spec.length() == 7) {
                return 0xFF000000 | Integer.parseInt(spec.substring(1), 16);
            }
            if (spec.startsWith("rgb:")) {
                String[] rgb = spec.substring(4).split("/");
                if (rgb.length == 3) {
                    int color = 0;
                    for (String c : rgb) {
                        if (c.isEmpty() || c.length() > 4) {
                            return null;
                        }
                        // Scales each component to 0..255 by its digit count: "f" gives 15*255/15
                        // = 255, "80" gives 128, and "8000" gives 32768*255/65535 = 127.
                        int max = (1 << (4 * c.length())) - 1;
                        // Components are shifted in red first, so rgb:ff/00/80 becomes 0xFF0080
                        // before the alpha bits are added.
                        color = color << 8 | Integer.parseInt(c, 16) * 255 / max;
                    }
                    return 0xFF000000 | color;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }
}
