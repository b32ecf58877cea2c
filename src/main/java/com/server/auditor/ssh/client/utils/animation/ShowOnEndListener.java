/*
 * Animation listener that sets the given view to VISIBLE when the animation ends. Start and repeat
 * events are ignored.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.view.View;
import android.view.animation.Animation;

final class ShowOnEndListener implements Animation.AnimationListener {

    final View view;

    ShowOnEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
