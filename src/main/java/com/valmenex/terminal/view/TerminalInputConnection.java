/*
 * Input connection for the TerminalView that turns the input method's text deletions into delete
 * key presses, sent through BaseInputConnection.
 */
package com.valmenex.terminal.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class TerminalInputConnection extends BaseInputConnection {

    final TerminalView terminalView;

    TerminalInputConnection(TerminalView terminalView, View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        this.terminalView = terminalView;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        // Zero on both sides still sends one delete press and returns its result. Otherwise one
        // press is sent per left character, the right-side count is ignored and true is returned.
        // For example, (3, 2) sends three presses.
        if (rightLength == 0 && leftLength == 0) {
            return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        for (int i = 0; i < leftLength; i++) {
            this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        return true;
    }

}
