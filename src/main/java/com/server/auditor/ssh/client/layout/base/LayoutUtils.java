/*
 * Static helpers that size a content frame for tablets or phones and fade in a root view. On
 * tablets the frame gets top padding and the root gets a TabletLayoutChangeListener. On phones the
 * frame fills the parent width.
 */
package com.server.auditor.ssh.client.layout.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.R;

public class LayoutUtils {

    public static void applyDefaultTabletLayout(View root, ViewGroup frame) {
        applyTabletLayout(root, frame, R.dimen.layout_util_default_top_margin);
    }

    public static void applyTabletLayout(View root, ViewGroup frame, int topMargin) {
        boolean isTablet = root.getContext().getResources()
                .getBoolean(R.bool.isTablet);
        if (isTablet) {
            setTopPadding(frame, topMargin);
            root.addOnLayoutChangeListener(new TabletLayoutChangeListener(root, frame));
        } else {
            ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
            frameParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            frame.setLayoutParams(frameParams);
        }
    }

    /**
     * topMargin is a dimension resource id; getDimensionPixelOffset turns it into whole pixels,
     * used only as top padding.
     */
    private static void setTopPadding(ViewGroup frame, int topMargin) {
        int topMarginPixels = frame.getContext().getResources()
                .getDimensionPixelOffset(topMargin);
        frame.setPadding(0, topMarginPixels, 0, 0);
    }

    public static void fadeIn(View root) {
        root.setAnimation(AnimationUtils.loadAnimation(root.getContext(), R.anim.alpha_in));
    }
}
