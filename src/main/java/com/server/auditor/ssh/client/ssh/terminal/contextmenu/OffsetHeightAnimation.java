/*
 * Animates the panel's layout height like HeightAnimation, but with alignBottom it offsets the
 * panel relative to toHeight rather than pinning its bottom edge.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class OffsetHeightAnimation
    extends Animation
{
    final TerminalPopupMenu.PopupPanel owner;
    final int fromHeight;
    final int toHeight;
    final boolean alignBottom;
    final float bottomY;

    OffsetHeightAnimation(TerminalPopupMenu.PopupPanel owner, int fromHeight, int toHeight, boolean alignBottom, float bottomY) {
        this.owner = owner;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.alignBottom = alignBottom;
        this.bottomY = bottomY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        ViewGroup.LayoutParams lp = owner.panel.getLayoutParams();

        lp.height = toHeight + (int)((fromHeight - toHeight) * interpolatedTime);

        owner.panel.setLayoutParams(lp);

        if (alignBottom)
        {
            // The panel sits at bottomY when its height equals toHeight and moves up by any
            // excess. For example, bottomY 500, toHeight 200 and a current height of 260 give y
            // 440.
            float targetY = bottomY - (owner.panel.getHeight() - toHeight);
            owner.panel.setY(targetY);
        }
    }
}
