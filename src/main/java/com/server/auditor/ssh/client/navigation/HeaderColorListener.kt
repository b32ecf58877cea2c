/*
 * Forwards each animation frame's value to applyHeaderBackgroundColor on the fragment; the
 * animator must emit Int values, as ofInt or ofArgb do.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class HeaderColorListener(private val fragment: TorsanoTrialExpiredFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Int
        fragment.applyHeaderBackgroundColor(animatedValue)
    }
}
