/*
 * When the panel's show animation ends, updates the panel through onShown and then reports
 * completion to its showListener, which must be set by then. Start and repeat events are ignored.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.animation.Animation;

class PanelShowListener
    implements Animation.AnimationListener
{
    final TerminalPopupMenu.PopupPanel owner;

    PanelShowListener(TerminalPopupMenu.PopupPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        owner.onShown();
        owner.showListener.onFinished(true);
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
