/*
 * Receives the taps passed on by TapGestureDispatcher.
 */
package app.terminal.gesture;

import android.view.MotionEvent;

public interface TapListener {
    void onSingleTap(MotionEvent event);

    void onLongPress(MotionEvent event);

    void onDoubleTap();
}
