/*
 * Animates the panel's layout height and, when alignBottom is set, moves the panel so its bottom
 * edge stays at bottomY.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class HeightAnimation
    extends Animation
{
    final TerminalPopupMenu.PopupPanel owner;
    final int fromHeight;
    final int toHeight;
    final boolean alignBottom;
    final float bottomY;

    HeightAnimation(TerminalPopupMenu.PopupPanel owner, int fromHeight, int toHeight, boolean alignBottom, float bottomY) {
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

        // Height starts at toHeight when interpolatedTime is 0 and reaches fromHeight at 1. With
        // toHeight 300 and fromHeight 100, time 0.5 gives 300 + (int)(-200 * 0.5) = 200.
        lp.height = toHeight + (int)((fromHeight - toHeight) * interpolatedTime);

        owner.panel.setLayoutParams(lp);

        if (alignBottom)
        {
            owner.panel.setY(bottomY - owner.panel.getHeight());
        }
    }
}
