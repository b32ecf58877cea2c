/*
 * Pairs a height change with a vertical slide to hide or reveal a panel. collapse and expand
 * animate one view's height by heightDelta. They then hand off to hideWithSlide or showWithSlide
 * with the same delta and duration, so the slide of the scrolling view runs alongside the height
 * change. The hidden view fades out and becomes GONE when its fade ends; the shown view becomes
 * VISIBLE only when the slide ends.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {

    public static void collapse(View hiddenView, View scrollingView, View collapsingView,
                                int heightDelta, long duration) {
        // The current height is the starting point, so the view ends at its height minus
        // heightDelta: 300 and 120 end at 180.
        int targetHeight = collapsingView.getHeight();
        Animation anim = new CollapseAnimation(collapsingView, targetHeight, heightDelta);
        anim.setDuration(duration);
        collapsingView.startAnimation(anim);
        hideWithSlide(hiddenView, scrollingView, heightDelta, duration);
    }

    public static void showWithSlide(View shownView, View scrollingView, int toYDelta, long duration){
        // Moves the view from 0 to toYDelta pixels down. With fill-after off, the offset is
        // dropped when the animation ends.
        TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, 0, toYDelta);
        slideAnimation.setDuration(duration);
        slideAnimation.setFillAfter(false);
        slideAnimation.setFillEnabled(true);
        // shownView is made visible only by this listener. When scrollingView is null the slide
        // never starts, so shownView's visibility is left as it was.
        slideAnimation.setAnimationListener(new ShowOnEndListener(shownView));
        if (scrollingView != null) {
            scrollingView.setAnimation(slideAnimation);
            scrollingView.startAnimation(slideAnimation);
        }
    }

    public static void hideWithSlide(View hiddenView, View scrollingView, int toYDelta, long duration){
        // The negated delta slides scrollingView upward by the same amount that the collapsing
        // view shrinks.
        TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, 0, -toYDelta);
        slideAnimation.setDuration(duration);
        slideAnimation.setFillAfter(false);
        slideAnimation.setFillEnabled(true);

        AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(duration);
        hideAnimation.setAnimationListener(new HideOnEndListener(hiddenView));

        // With no scrollingView only the fade runs. hiddenView is used unconditionally, so it must
        // not be null.
        if (scrollingView != null) {
            scrollingView.setAnimation(slideAnimation);
            scrollingView.startAnimation(slideAnimation);
        }
        hiddenView.setAnimation(hideAnimation);
        hiddenView.startAnimation(hideAnimation);
    }

    public static void expand(View shownView, View scrollingView, View expandingView,
                              int heightDelta, long duration) {
        // The current height is the starting point, so the view ends at its height plus
        // heightDelta: 180 and 120 end at 300.
        int targetHeight = expandingView.getHeight();
        Animation anim = new ExpandAnimation(expandingView, targetHeight, heightDelta);
        anim.setDuration(duration);
        expandingView.startAnimation(anim);
        showWithSlide(shownView, scrollingView, heightDelta, duration);
    }
}
