/*
 * Animates the panel's layout width while keeping one side fixed: the left edge stays at leftX
 * when the panel is left aligned, and otherwise the right edge stays at rightX.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class SideWidthAnimation
    extends Animation
{
    final TerminalPopupMenu.PopupPanel owner;
    final int fromWidth;
    final int toWidth;
    final float leftX;
    final float rightX;

    SideWidthAnimation(TerminalPopupMenu.PopupPanel owner, int fromWidth, int toWidth, float leftX, float rightX) {
        this.owner = owner;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.leftX = leftX;
        this.rightX = rightX;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        ViewGroup.LayoutParams lp = owner.panel.getLayoutParams();
        // Width is toWidth at interpolatedTime 0 and fromWidth at 1. For example, toWidth 400,
        // fromWidth 200 and time 0.25 give 400 + (int)(-200 * 0.25) = 350.
        lp.width = toWidth + (int)((fromWidth - toWidth) * interpolatedTime);
        owner.panel.setLayoutParams(lp);

        if (owner.isLeftAligned())
        {
            owner.panel.setX(leftX);
        }
        else
        {
            owner.panel.setX(rightX - owner.panel.getWidth());
        }
    }
}
