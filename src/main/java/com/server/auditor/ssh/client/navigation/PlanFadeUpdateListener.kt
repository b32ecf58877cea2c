/*
 * Passes each Int frame value of a ValueAnimator to setHeaderTextColor, so the fragment's header
 * text color follows the animation.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class PlanFadeUpdateListener(private val fragment: ChoosePlanFragment): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val update = animation?.animatedValue as Int
        fragment.setHeaderTextColor(update)
    }
}
