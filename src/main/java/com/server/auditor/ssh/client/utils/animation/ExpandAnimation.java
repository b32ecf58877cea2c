/*
 * Grows a view's layout height linearly over the animation, from fromHeight up by heightDelta, and
 * asks for a new layout on every frame.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ExpandAnimation extends Animation {

    final View view;
    final int fromHeight;
    final int heightDelta;

    ExpandAnimation(View view, int fromHeight, int heightDelta) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.heightDelta = heightDelta;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: fromHeight 100 and heightDelta 200 give 200 at time 0.5 and 300 at 1.0; the int
        // cast drops fractions.
        view.getLayoutParams().height = (int) (fromHeight + heightDelta * interpolatedTime);
        view.requestLayout();
    }

    /**
     * Returning true tells the framework that the view's size changes during the animation.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
