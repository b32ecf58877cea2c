package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

/**
 * An updated implementation of ViewPager
 * allowing to disable swipe drag listener
 * <p>
 * By Default, Viewpager lacks ability
 * of disabling swipe on certain pages
 */
public class ScrollableViewPager extends ViewPager {

    /**
     * While true, touches are never intercepted, so the user cannot swipe pages.
     */
    private boolean swipeDisabled = false;

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        replaceScroller();
    }

    /**
     * Replaces the pager's scroller via reflection so that page
     * transitions run with the fixed duration (500) specified by
     * the Scroller class below
     */
    private void replaceScroller() {
        try {
            Field mScroller;

            // The scroller is found by the field name "n"; if no such field exists the stack trace
            // is printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("n");
            mScroller.setAccessible(true);
            mScroller.set(this, new DurationScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableSwipe() {
        swipeDisabled = true;
    }

    public void enableSwipe() {
        swipeDisabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The base interception can throw IllegalArgumentException; it is logged and the touch
            // is not intercepted.
            return !swipeDisabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

        return false;
    }

    /**
     * Custom duration scroller, responsible
     * for creating duration of transition animation from one
     * page to another
     */
    public class DurationScroller extends Scroller {

        public DurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored; every scroll takes 500 ms.
            super.startScroll(startX, startY, dx, dy, 500);
        }
    }
}
