/*
 * Animator callback for ChoosePlanFragment that, once an animation ends, sets the fragment's
 * status bar light or not according to the show flag fixed at construction.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

public final class ChoosePlanAnimatorListener implements Animator.AnimatorListener {

    final boolean show;
    final ChoosePlanFragment fragment;

    public void onAnimationStart(Animator animator) {
        // Kotlin's null check throws if the animator is null; the start, cancel and repeat
        // callbacks do nothing beyond this check.
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        // Applied at the end, not the start, so the status bar changes only after the animation
        // has run.
        fragment.setLightStatusBar(show);
    }

    public void onAnimationCancel(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    public void onAnimationRepeat(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    public ChoosePlanAnimatorListener(ChoosePlanFragment fragment, boolean show) {
        this.fragment = fragment;
        this.show = show;
    }

}
