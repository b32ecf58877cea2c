/*
 * Forwards each animation frame's value to setBottomSheetShadowBackground on the fragment; the
 * animator must emit Int values, or the cast throws.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class ViewPagerColorListener(private val fragment: TorsanoTrialExpiredFragment)
    : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        fragment.setBottomSheetShadowBackground(animatedValue)
    }
}
