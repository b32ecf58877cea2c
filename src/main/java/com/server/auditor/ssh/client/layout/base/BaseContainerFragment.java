/*
 * Wraps a content view in an inflated layout by placing it in that layout's content_frame. On
 * phones an optional colored_background is turned white, then tablet sizing is applied and the
 * root fades in. A without_bg argument skips all of that and only stretches the frame to full
 * width.
 */
package com.server.auditor.ssh.client.layout.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.ContainerFragment;

public abstract class BaseContainerFragment extends ContainerFragment {

    private void setWhiteBackground(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.white));
    }

    protected View wrapInLayout(View v, int resId) {
        return wrapInLayoutWithMargin(v, resId, R.dimen.layout_util_default_top_margin);
    }

    /**
     * resId must contain content_frame; topMargin is a dimension resource id, not pixels, and
     * LayoutUtils resolves it later.
     */
    protected View wrapInLayoutWithMargin(View v, int resId, int topMargin) {
        View root = View.inflate(getActivity(), resId, null);
        ViewGroup frame = root.findViewById(R.id.content_frame);
        frame.addView(v);

        boolean withoutBackground = getArguments() != null && getArguments().getBoolean("without_bg");

        if (withoutBackground) {
            ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
            frameParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            frame.setLayoutParams(frameParams);

            return root;
        }

        View background = root.findViewById(R.id.colored_background);
        if (background != null) {
            boolean isTablet = getActivity().getResources()
                    .getBoolean(R.bool.isTablet);
            if (!isTablet) {
                setWhiteBackground(background);
            }
        }
        LayoutUtils.applyTabletLayout(root, frame, topMargin);
        LayoutUtils.fadeIn(root);
        return root;
    }
}
