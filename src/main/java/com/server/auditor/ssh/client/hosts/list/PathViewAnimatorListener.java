package com.server.auditor.ssh.client.hosts.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clears the path's headers once the path view has faded out.
 */
class PathViewAnimatorListener extends AnimatorListenerAdapter {
    private final GroupPathView owner;

    PathViewAnimatorListener(GroupPathView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.itemsLayout.removeAllViews();
    }
}
