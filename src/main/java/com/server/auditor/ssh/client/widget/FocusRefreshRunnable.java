/*
 * Posted task that re-runs the token view's focus handling with whether that view is focused at
 * the moment it runs.
 */
package com.server.auditor.ssh.client.widget;

class FocusRefreshRunnable implements Runnable {

    final TokenCompleteTextView tokenView;

    FocusRefreshRunnable(TokenCompleteTextView tokenView) {
        this.tokenView = tokenView;
    }

    @Override
    public void run() {
        tokenView.handleFocus(tokenView.isFocused());
    }
}
