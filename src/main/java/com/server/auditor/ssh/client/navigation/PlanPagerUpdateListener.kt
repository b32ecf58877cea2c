/*
 * Passes each Int frame value of a ValueAnimator to setViewPagerBackgroundColor, so the pager
 * background color follows the animation.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class PlanPagerUpdateListener(private val fragment: ChoosePlanFragment): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val update = animation?.animatedValue as Int
        fragment.setViewPagerBackgroundColor(update)
    }
}
