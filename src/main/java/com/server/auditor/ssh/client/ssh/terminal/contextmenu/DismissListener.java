/*
 * Dismisses the owning panel's popup window when an animator finishes, so the window stays up for
 * the whole animation.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DismissListener
    extends AnimatorListenerAdapter
{
    final TerminalPopupMenu.PopupPanel owner;

    DismissListener(TerminalPopupMenu.PopupPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        owner.popupWindow.dismiss();
    }
}
