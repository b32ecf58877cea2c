/*
 * When the panel's hide animation ends, updates the panel through onHidden and then reports
 * completion to its hideListener, which must be set by then. Start and repeat events are ignored.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.animation.Animation;

class PanelHideListener
    implements Animation.AnimationListener
{
    final TerminalPopupMenu.PopupPanel owner;

    PanelHideListener(TerminalPopupMenu.PopupPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        owner.onHidden();
        owner.hideListener.onFinished(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }
}
