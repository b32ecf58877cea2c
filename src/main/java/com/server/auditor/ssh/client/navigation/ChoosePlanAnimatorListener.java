package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import f.e.b.j_2;

/**
 * Marks the content as shown or hidden only when the animation ends; cancel and repeat change no
 * state.
 */
public final class ChoosePlanAnimatorListener implements Animator.AnimatorListener {

    final boolean show;
    final ChoosePlanFragment fragment;

    public void onAnimationStart(Animator animator) {
        // Only checks that the animator is not null.
        j_2.b(animator, "animator");
    }

    public void onAnimationEnd(Animator animator) {
        j_2.b(animator, "animator");
        fragment.setContentShown(show);
    }

    public void onAnimationCancel(Animator animator) {
        j_2.b(animator, "animator");
    }

    public void onAnimationRepeat(Animator animator) {
        j_2.b(animator, "animator");
    }

    public ChoosePlanAnimatorListener(ChoosePlanFragment fragment, boolean show) {
        this.fragment = fragment;
        this.show = show;
    }

}
