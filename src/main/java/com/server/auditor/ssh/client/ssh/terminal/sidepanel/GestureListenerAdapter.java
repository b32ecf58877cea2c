/*
 * Empty implementation of every GestureDetector callback: no gesture is handled and each boolean
 * callback reports false, so a subclass overrides only the callbacks it needs.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that takes no gesture; subclasses take the ones they need.
 */
public abstract class GestureListenerAdapter implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector.onTouchEvent returns this value for the down event. A view that passes
        // that false on gets none of the rest of the gesture, so a subclass that needs scrolls or
        // flings must return true here.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
