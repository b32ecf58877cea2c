/*
 * Animator callback for ChoosePlanFragment that, when a fade ends, launches a coroutine on the
 * fragment's scope to select the plan page. SelectPlanPageCoroutine receives this listener, and
 * with it the fragment and the target state. The start, cancel and repeat callbacks only reject a
 * null animator.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ChoosePlanFadeListener implements Animator.AnimatorListener {

    /**
     * The page state to move to once the fade ends; it is handed on, with the fragment, to
     * SelectPlanPageCoroutine through this listener.
     */
    final int targetState;
    final ChoosePlanFragment fragment;

    @Override
    public void onAnimationStart(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        // The empty context and default start mean the coroutine uses the fragment scope's own
        // context and is scheduled at once.
        BuildersKt.launch(fragment.getCoroutineScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> {
                    new SelectPlanPageCoroutine(this).select();
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    public ChoosePlanFadeListener(ChoosePlanFragment fragment, int targetState) {
        this.fragment = fragment;
        this.targetState = targetState;
    }

}
