/*
 * Sizes the help image once, right before it is first drawn. The listener removes itself, then has
 * the owning fragment size the image by a screen ratio of 800.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.view.ViewTreeObserver;

class PanelPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final PortForwardingRuleFragment owner;

    PanelPreDrawListener(PortForwardingRuleFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        owner.helpImage.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.setHeightByScreenRatio(owner.helpImage, 800);
        // Returning true lets the current draw pass go ahead.
        return true;
    }
}
