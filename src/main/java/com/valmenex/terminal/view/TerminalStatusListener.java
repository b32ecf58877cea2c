/*
 * Callbacks through which TerminalView reports to its host: readiness, attachment, resizing,
 * modifier changes, long-pressed text, soft keyboard visibility, low memory and font size changes.
 * TerminalView checks for a null listener before each of its own calls.
 */
package com.valmenex.terminal.view;

import android.view.MotionEvent;

import term.engine.core.TerminalKey;

import java.util.ArrayList;

public interface TerminalStatusListener {

    void onTerminalReady();

    void onTerminalResized(int terminalColumns, int terminalRows, int newColumns, int newRows);

    void onListenerAttached(TerminalView terminalView);

    /**
     * TerminalView calls this with true when Ctrl or Alt is set through setUseCtrl or setUseAlt,
     * and with false when writeKey clears a one-shot modifier.
     */
    void onModifierKeyChanged(TerminalView view, TerminalKey key, boolean isPressed);

    void onTextLongPressed(TerminalView view, ArrayList<String> longPressedText, MotionEvent event);

    void onKeyboardVisibilityChanged(TerminalView view, boolean isVisible);

    void onTitleChanged(String title);

    void onSelectionCleared();

    void onCopyModeStarted(TerminalView view);

    void onSessionClosed();

    void onCopyModeStopped(TerminalView view);

    void onMemoryLow();

    void onFontSizeChanged(TerminalView terminalView);

    void onTerminalDestroyed();
}
