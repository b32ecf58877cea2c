/*
 * Runnable that resizes the listener's frame to a share of its root's width: 95% in portrait and
 * 65% in landscape, so a 1000 px root gives 950 or 650 px.
 */
package com.server.auditor.ssh.client.layout.base;

import android.content.res.Configuration;
import android.view.ViewGroup;

class ColoredBackgroundWidthUpdater implements Runnable {
    final TabletLayoutChangeListener resizeListener;

    ColoredBackgroundWidthUpdater(TabletLayoutChangeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams bgParams = resizeListener.frame.getLayoutParams();
        int orientation = resizeListener.root.getContext().getResources()
                .getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                bgParams.width = (int)(resizeListener.root.getWidth() * 0.95);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                bgParams.width = (int)(resizeListener.root.getWidth() * 0.65);
                // Any other orientation value leaves the width unchanged, but the params are still
                // reapplied.
                break;
        }
        resizeListener.frame.setLayoutParams(bgParams);
    }
}
