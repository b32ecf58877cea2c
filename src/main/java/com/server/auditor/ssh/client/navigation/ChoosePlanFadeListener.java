package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import f.e.b.j_2;

import kotlinx.coroutines.d_2;

/**
 * On end, starts a coroutine on the fragment's scope to apply the fade target state.
 */
public final class ChoosePlanFadeListener implements Animator.AnimatorListener {

    final int targetState;
    final ChoosePlanFragment fragment;

    @Override
    public void onAnimationStart(Animator animator) {
        j_2.b(animator, "animator");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        j_2.b(animator, "animator");
        // Cancelling does not start the task; only a completed animation does.
        d_2.a(fragment.getScope(), null, null, new ChoosePlanStateTask(null, this), 3, null);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        j_2.b(animator, "animator");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        j_2.b(animator, "animator");
    }

    public ChoosePlanFadeListener(ChoosePlanFragment fragment, int targetState) {
        this.fragment = fragment;
        this.targetState = targetState;
    }

}
