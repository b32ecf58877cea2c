/*
 * Passes each Int frame value of a ValueAnimator to setBottomSheetBackgroundColor, so the sheet
 * background color follows the animation.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class PlanSlideUpdateListener(private val fragment: ChoosePlanFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val update = animation?.animatedValue as Int
        fragment.setBottomSheetBackgroundColor(update)
    }
}
