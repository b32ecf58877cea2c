/*
 * Expand and collapse only rewrite the layout params' width (horizontal) or height (vertical) and
 * request a layout, so before the view has layout params they do nothing.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for ExpandableLinearLayout of aakira's expandable-layout library (not served): a
 * LinearLayout that collapses to its close position and expands to its full height, with the
 * members the app calls. It moves at once; the duration is kept but nothing is animated.
 */
public class ExpandableLinearLayout extends LinearLayout {
    private int duration;
    private int closePosition;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setClosePosition(int closePosition) {
        this.closePosition = closePosition;
    }

    public int getCurrentPosition() {
        return getOrientation() == HORIZONTAL ? getMeasuredWidth() : getMeasuredHeight();
    }

    public void expand() {
        setSize(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void collapse() {
        setSize(closePosition);
    }

    private void setSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (getOrientation() == HORIZONTAL) {
            params.width = size;
        } else {
            params.height = size;
        }
        requestLayout();
    }
}
