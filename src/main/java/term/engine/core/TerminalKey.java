/*
 * Each constant holds the bytes sent to the remote side for one key, and getSequence returns them
 * as a string. Key_Ctrl and Key_Alt return null, so a caller must check for that before sending.
 */
package term.engine.core;

/**
 * Keys that send an escape sequence rather than a character; _APP variants are for cursor-key
 * application mode, _VT100 and _XTERM for the two terminal types. The modifiers send nothing.
 */
public enum TerminalKey {
    /**
     * Normal cursor keys send CSI forms (ESC [), while the _APP ones send SS3 forms (ESC O).
     */
    Key_UpArrow("\u001b[A"), Key_DownArrow("\u001b[B"), Key_RightArrow("\u001b[C"), Key_LeftArrow("\u001b[D"),
    Key_UpArrow_APP("\u001bOA"), Key_DownArrow_APP("\u001bOB"), Key_RightArrow_APP("\u001bOC"), Key_LeftArrow_APP("\u001bOD"),
    Key_Home("\u001b[H"), Key_End("\u001b[F"), Key_Home_APP("\u001bOH"), Key_End_APP("\u001bOF"),
    Key_Page_Up("\u001b[5~"), Key_Page_Down("\u001b[6~"), Key_Delete("\u001b[3~"), Key_Esc("\u001b"), Key_BackSpace("\u007f"),
    /**
     * F1 to F4 have one form for both terminal types; only the xterm set includes F11 and F12.
     */
    Key_F1("\u001bOP"), Key_F2("\u001bOQ"), Key_F3("\u001bOR"), Key_F4("\u001bOS"),
    Key_F5_VT100("\u001bOt"), Key_F6_VT100("\u001bOu"), Key_F7_VT100("\u001bOv"), Key_F8_VT100("\u001bOl"),
    Key_F9_VT100("\u001bOw"), Key_F10_VT100("\u001bOx"),
    Key_F5_XTERM("\u001b[15~"), Key_F6_XTERM("\u001b[17~"), Key_F7_XTERM("\u001b[18~"), Key_F8_XTERM("\u001b[19~"),
    Key_F9_XTERM("\u001b[20~"), Key_F10_XTERM("\u001b[21~"), Key_F11_XTERM("\u001b[23~"), Key_F12_XTERM("\u001b[24~"),
    Key_Ctrl(null), Key_Alt(null);

    /**
     * Package-visible as well as behind the getter; null for the modifier keys.
     */
    final String sequence;

    TerminalKey(String sequence) {
        this.sequence = sequence;
    }

    public String getSequence() {
        return sequence;
    }
}
