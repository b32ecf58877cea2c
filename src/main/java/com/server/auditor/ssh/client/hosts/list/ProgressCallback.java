/*
 * When an animation registered with this callback ends, the owner's loading view switches to the
 * owner's progress drawable and starts it, so progress runs next; nothing happens once the loading
 * view is null.
 */
package com.server.auditor.ssh.client.hosts.list;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import android.graphics.drawable.Drawable;

class ProgressCallback extends Animatable2Compat.AnimationCallback {

    final HostListFragment owner;

    ProgressCallback(HostListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Drawable errorDrawable) {
        super.onAnimationEnd(errorDrawable);
        if (owner.loadingView != null) {
            owner.loadingView.setImageDrawable(owner.progressDrawable);
            owner.progressDrawable.start();
        }
    }
}
