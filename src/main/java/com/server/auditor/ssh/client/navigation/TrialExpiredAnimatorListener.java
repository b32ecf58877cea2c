/*
 * Animator listener for the trial-expired fragment that acts only when an animation ends. At that
 * point it launches a coroutine in the fragment's scope that runs SelectTrialPlanPageCoroutine's
 * select, handing it this listener and thus the fragment and position it holds.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class TrialExpiredAnimatorListener implements Animator.AnimatorListener {

    final TorsanoTrialExpiredFragment fragment;
    final int position;

    /**
     * The cancel, repeat and start callbacks only check that the animator is non-null.
     */
    public void onAnimationCancel(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    public void onAnimationRepeat(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    public void onAnimationStart(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        // EmptyCoroutineContext adds nothing to the scope's own context, and
        // CoroutineStart.DEFAULT schedules the block right away.
        BuildersKt.launch(this.fragment.getCoroutineScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> {
                    new SelectTrialPlanPageCoroutine(this).select();
                    return Unit.INSTANCE;
                });
    }

    public TrialExpiredAnimatorListener(TorsanoTrialExpiredFragment fragment2, int position2) {
        this.fragment = fragment2;
        // position is kept only for the coroutine, which reads it through this listener.
        this.position = position2;
    }
}
