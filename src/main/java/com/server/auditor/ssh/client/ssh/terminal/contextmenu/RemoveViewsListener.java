/*
 * After an animator ends, dismisses the panel's popup window and clears the panel's child views,
 * but only if the window exists and is showing.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RemoveViewsListener
    extends AnimatorListenerAdapter
{
    final TerminalPopupMenu.PopupPanel owner;

    RemoveViewsListener(TerminalPopupMenu.PopupPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        try {
            if (owner.popupWindow != null && owner.popupWindow.isShowing())
            {
                owner.popupWindow.dismiss();
                owner.panel.removeAllViews();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
