/*
 * Passes each Int frame value of a ValueAnimator to the fragment's applyThemeColor, so the theme
 * color follows the animation.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class PlanAlphaUpdateListener(private val fragment: ChoosePlanFragment) : ValueAnimator.AnimatorUpdateListener  {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val alpha = animation?.animatedValue as Int

        with(fragment) {
            applyThemeColor(alpha)
        }
    }
}
