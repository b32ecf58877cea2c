/*
 * Waits for the terminal container to be laid out at a width different from the one captured at
 * construction. It then removes itself and passes the captured configuration and the new width to
 * the extra keyboard. Until the width changes, it stays registered and checks on every layout
 * pass.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewTreeObserver;

class WidthChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final int width;
    final Configuration configuration;
    final TerminalActivity activity;

    WidthChangeListener(TerminalActivity activity, int width, Configuration configuration) {
        this.activity = activity;
        this.width = width;
        this.configuration = configuration;
    }

    @Override
    public void onGlobalLayout() {
        if (width != activity.terminalContainer.getWidth()) {
            // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older versions only
            // have removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                activity.terminalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                activity.terminalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (activity.additionalKeyboard != null)
                activity.additionalKeyboard.onConfigurationChanged(this.configuration, activity.terminalContainer.getWidth());
        }
    }
}
