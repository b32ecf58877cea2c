/*
 * Sizes the bound-address help image once, right before it is first drawn. The listener removes
 * itself, then has the owning fragment size the image by a screen ratio of 430.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.view.ViewTreeObserver;

class ListPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final PortForwardingRuleFragment owner;

    ListPreDrawListener(PortForwardingRuleFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        // Unregistering first makes this run for a single pre-draw pass instead of on every frame.
        owner.boundAddressHelpImage.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.setHeightByScreenRatio(owner.boundAddressHelpImage, 430);
        return true;
    }
}
