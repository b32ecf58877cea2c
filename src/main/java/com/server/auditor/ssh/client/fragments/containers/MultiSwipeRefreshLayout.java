/*
 * Swipe-to-refresh container that decides whether to start a refresh from several chosen
 * descendants instead of its single direct child. setSwipeableChildren resolves the view ids once
 * and stores the views. canChildScrollUp then checks each stored view that is currently shown. The
 * older-platform branch works out the scroll position by hand.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Returns false, which allows a refresh, as soon as one shown child is at its top. Example:
     * two shown lists, the first at its top and the second scrolled, gives false. With no children
     * set, or none shown, it returns true and the refresh gesture never starts.
     */
    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren != null && swipeableChildren.length > 0)
            for (View view : swipeableChildren) {
                if (view != null && view.isShown()) {
                    if (!canViewScrollUp(view)) {
                        return false;
                    }
                }
            }
        return true;
    }

    /**
     * Passes the request straight to the parent and skips SwipeRefreshLayout's own handling, so
     * getParent() must be non-null here.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean beDisallowed) {
       getParent().requestDisallowInterceptTouchEvent(beDisallowed);
    }

    /**
     * Ids are looked up among descendants when this is called, so it must run after they are
     * inflated. An id that is not found stores null, which canChildScrollUp skips.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++)
            swipeableChildren[i] = findViewById(ids[i]);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Direction -1 asks whether the view can scroll toward its top.
     */
    private static boolean canViewScrollUp(View view) {
        if (Build.VERSION.SDK_INT >= 14)
            return view.canScrollVertically(-1);
        else {
            // Older platforms: derive the scroll state from the list or scroll position
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // An empty list counts as not scrollable. Otherwise it can scroll up when the
                // first visible item is not item 0, or when item 0's top sits above the top
                // padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0
                        || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else
                return view.getScrollY() > 0;
        }
    }
}
