/*
 * Turns touch gestures on the TerminalView into terminal actions. A single tap maps the touch
 * position to a cell and collects the strings found there from the current session. It then either
 * reports those strings with the event or sends the attach notification when none are found. A
 * long press is passed to the view only while long press is enabled. A double tap sends a tab
 * character and reports "Tab" as the title.
 */
package com.valmenex.terminal.view;

import android.view.MotionEvent;

import app.terminal.gesture.TapListener;
import com.valmenex.terminal.utils.LayoutUtils;
import com.valmenex.terminal.utils.TerminalStringUtils;
import terminal.session.TerminalSession;

import java.util.ArrayList;

class TerminalGestureHandler implements TapListener {

    final TerminalView terminalView;

    TerminalGestureHandler(TerminalView terminalView) {
        this.terminalView = terminalView;
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        // The pixel positions are truncated to int. They are mapped to a cell using the view's
        // column and row counts together with the configured character width and line height.
        int column = LayoutUtils.getColumn((int) event.getX(), terminalView.getColumns(), terminalView.getTerminalSettings().getCharWidth());
        int row = LayoutUtils.getRow((int) event.getY(), terminalView.getRows(), terminalView.getTerminalSettings().getLineHeight());

        TerminalSession mTermSession = terminalView.getTerminalSession();
        if (mTermSession != null) {
            ArrayList<String> usernames;

            TerminalStringUtils mTerminalStringUtils = new TerminalStringUtils(mTermSession);
            usernames = mTerminalStringUtils.getStringsAt(column, row);

            // An empty list means nothing was found at the tapped cell, so the view only gets the
            // attach notification. Otherwise the strings go on together with the original event.
            if ((usernames.isEmpty())) {
                terminalView.notifyListenerAttached();
            } else {
                terminalView.notifyTextSelected(usernames, event);
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (terminalView.gestureHandler.isLongPressEnabled()) {
            terminalView.handleLongPress(event);
        }
    }

    @Override
    public void onDoubleTap() {
        // Without a session there is nothing to send the tab to, so the tap is dropped.
        if (!terminalView.hasSession()) {
            return;
        }

        terminalView.session.sendChars(new char[]{'\t'});
        if (terminalView.statusListener != null) {
            terminalView.statusListener.onTitleChanged("Tab");
        }
    }
}
