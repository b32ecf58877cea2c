/*
 * Passes each Int frame value of a ValueAnimator to the fragment's setTabShadowColor, so the tab
 * shadow color follows the animation.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class PlanOffsetUpdateListener(private val fragment: ChoosePlanFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val offset = animation?.animatedValue as Int

        with(fragment) {
            setTabShadowColor(offset)
        }
    }
}
