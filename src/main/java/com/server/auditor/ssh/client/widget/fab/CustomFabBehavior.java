/*
 * A CoordinatorLayout behavior that moves a view up to stay clear of Snackbars. layoutDependsOn
 * marks Snackbar layouts as dependencies. Each change to one calls updateTranslation, which uses
 * calculateSnackbarTranslation to find how far up the view must move and applies that distance
 * directly. Removing the Snackbar animates the view back to zero, and onLayoutChild runs the
 * default layout before snapToEdge.
 */
package com.server.auditor.ssh.client.widget.fab;

import androidx.core.view.ViewPropertyAnimatorListener;

import android.graphics.Rect;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class CustomFabBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Holds the last translation applied, so repeated dependency callbacks with the same value
     * skip redundant work.
     */
    private float lastTranslationY;

    /**
     * Returns a value of zero or less: the highest upward shift needed among overlapping
     * Snackbars. For example, a Snackbar 48 px tall at translation 0 gives -48, which moves the
     * view up 48 px. The same Snackbar halfway through sliding in, at translation 24, gives -24.
     */
    private float calculateSnackbarTranslation(CoordinatorLayout parent, View child) {
        float translationY = 0;

        final List<View> dependencies = parent.getDependencies(child);
        for (int i = 0, z = dependencies.size(); i < z; ++i) {
            final View view = dependencies.get(i);
            // Snackbars that do not overlap the view add nothing, so with none overlapping the
            // result stays 0.
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                final float translation = view.getTranslationY() - view.getHeight();
                translationY = Math.min(translationY, translation);
            }
        }

        return translationY;
    }

    private void snapToEdge(CoordinatorLayout parent, View child) {
        Rect padding = new Rect();
        if(padding.centerX() > 0 && padding.centerY() > 0) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)child.getLayoutParams();

            int horizontalDiff = 0;
            int verticalDiff = 0;

            if(child.getRight() >= (parent.getWidth() - layoutParams.rightMargin))
                horizontalDiff = padding.right;
            else if(child.getLeft() <= layoutParams.leftMargin)
                horizontalDiff = -padding.left;

            if(child.getBottom() >= (parent.getBottom() - layoutParams.bottomMargin))
                verticalDiff = padding.bottom;
            else if(child.getTop() <= layoutParams.topMargin)
                verticalDiff = -padding.top;

            child.offsetTopAndBottom(verticalDiff);
            child.offsetLeftAndRight(horizontalDiff);

        }
    }

    /**
     * Only a visible view is moved. A hidden view keeps its translation, and lastTranslationY
     * stays unchanged.
     */
    private void updateTranslation(CoordinatorLayout parent, View child) {
        if(child.getVisibility() == View.VISIBLE) {
            final float targetTranslationY = calculateSnackbarTranslation(parent, child);
            if(targetTranslationY != lastTranslationY) {
                // Any running animation on the view is cancelled first, so it cannot overwrite the
                // translation set directly next.
                ViewPropertyAnimatorCompat currentAnimator = ViewCompat.animate(child);
                currentAnimator.cancel();
                child.setTranslationY(targetTranslationY);
                lastTranslationY = targetTranslationY;
            }
        }
    }

    /**
     * Marking Snackbar layouts as dependencies makes CoordinatorLayout call onDependentViewChanged
     * and onDependentViewRemoved for them.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            updateTranslation(parent, child);
        }
        // Returning false tells the parent that the view's layout position did not change; only
        // its translation is adjusted.
        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // The view animates back to its resting position, and the animator's listener is
            // cleared.
            ViewPropertyAnimatorCompat currentAnimator = ViewCompat.animate(child);
            currentAnimator.translationY(0.f);
            currentAnimator.setListener((ViewPropertyAnimatorListener) null);
        }
    }

    /**
     * The parent's default placement runs first and snapToEdge second. Returning true tells
     * CoordinatorLayout that the behavior has laid out the view, so the parent does not lay it out
     * again.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        snapToEdge(parent, child);
        return true;
    }
}
