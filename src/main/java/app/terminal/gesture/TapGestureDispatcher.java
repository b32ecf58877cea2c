/*
 * Adapts GestureDetector callbacks into single tap, double tap and long press calls on a
 * TapListener set later.
 */
package app.terminal.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes the taps a GestureDetector recognises to a TapListener.
 */
public class TapGestureDispatcher extends GestureDetector.SimpleOnGestureListener {
    private TapListener listener;

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (listener != null) {
            listener.onSingleTap(e);
        }
        // Reports the tap as handled even when no listener is set.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (listener != null) {
            listener.onDoubleTap();
        }
        // Consumed whether or not a listener is set.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (listener != null) {
            listener.onLongPress(e);
        }
    }
}
