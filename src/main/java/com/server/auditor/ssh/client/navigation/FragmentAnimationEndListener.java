/*
 * Updates the trial-expired fragment's status bar style once an animation ends, using the flag
 * given at construction.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

public final class FragmentAnimationEndListener implements Animator.AnimatorListener {
    final TorsanoTrialExpiredFragment fragment;
    final boolean visible;

    public FragmentAnimationEndListener(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment, boolean z) {
        this.fragment = torsanoTrialExpiredFragment;
        this.visible = z;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The stored flag goes straight to setLightStatusBar; the start, repeat and cancel
        // callbacks do nothing themselves.
        this.fragment.setLightStatusBar(this.visible);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
