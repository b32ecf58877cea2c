/*
 * Rebuilds one drawn row of the session's screen as text and runs the platform's web-URL pattern
 * over it, keeping the matches that cover a given column.
 */
package com.valmenex.terminal.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

import app.terminal.buffer.TerminalCellUtils;
import terminal.session.TerminalSession;

/**
 * Finds the links in the drawn terminal text.
 */
public class TerminalStringUtils {
    private final TerminalSession session;

    public TerminalStringUtils(TerminalSession session) {
        this.session = session;
    }

    /** The links on the drawn row that cover the column; empty when there are none. */
    public ArrayList<String> getStringsAt(int column, int row) {
        ArrayList<String> result = new ArrayList<>();
        // Rows index the emulator's cell array; a row outside it gives the empty list.
        long[][] lines = session.getEmulator().getCells();
        if (row < 0 || row >= lines.length) {
            return result;
        }
        StringBuilder text = new StringBuilder();
        for (long cell : lines[row]) {
            text.append(TerminalCellUtils.getChar(cell));
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // Match offsets in the row text are compared directly with the cell column; find
            // returns non-overlapping matches, so at most one link is added.
            if (matcher.start() <= column && column < matcher.end()) {
                result.add(matcher.group());
            }
        }
        return result;
    }
}
