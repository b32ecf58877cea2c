/*
 * Sits on the terminal view as its touch listener. Each event goes first to a
 * ScaleGestureDetector, whose callback zooms through the NavigationListener, then to a small state
 * machine: ACTION_DOWN resets the drag, a second finger switches to pinch mode for the rest of the
 * gesture, and moves add up pixels that are turned into whole-line scrolls.
 */
package app.terminal.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valmenex.terminal.view.TerminalStatusListener;

/**
 * Turns drags on the terminal into scrolling by whole lines and pinches into zoom steps. With
 * gestures forwarded the events go on untouched. It never consumes an event, so the view's tap
 * detection still sees every touch.
 */
public class TerminalTouchHandler implements View.OnTouchListener {
    private final NavigationListener navigation;
    private final ScaleGestureDetector scaleDetector;
    private final float density;
    private final float lineHeight;
    private TerminalStatusListener keySender;
    private boolean enabled = true;
    private boolean forwardGestures;
    private boolean longPressAllowed = true;
    private int pressDelayLevel;
    private float lastY;
    /**
     * Pixels moved but not yet turned into a whole line; the remainder carries into the next move.
     */
    private float dragged;
    /**
     * Set by a second finger and cleared only by the next ACTION_DOWN, so a pinch never scrolls,
     * even after one finger lifts.
     */
    private boolean scaling;

    public TerminalTouchHandler(NavigationListener navigation, Context context, TerminalStatusListener keySender,
                                float density, float lineHeight) {
        this.navigation = navigation;
        this.keySender = keySender;
        this.density = density;
        // A height of zero or less becomes 1, so the line count in onTouch never divides by zero.
        this.lineHeight = Math.max(lineHeight, 1f);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Returning false leaves the detector's factor building up from the last accepted
                // event, so a slow pinch still passes 5% in the end and each zoom gets the change
                // since the previous one.
                if (Math.abs(factor - 1f) > 0.05f) {
                    TerminalTouchHandler.this.navigation.zoom(factor);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disabled or forwarding, neither the scale detector nor the drag state sees the event.
        if (!enabled || forwardGestures) {
            return false;
        }
        // Fed on every event, not just while scaling, so the detector tracks all pointers from the
        // first touch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    break;
                }
                dragged += event.getY() - lastY;
                lastY = event.getY();
                // The cast truncates toward zero: with line height 20, 45 px gives 2 lines and
                // leaves 5, and -45 gives -2 and leaves -5.
                int lines = (int) (dragged / lineHeight);
                if (lines != 0) {
                    dragged -= lines * lineHeight;
                    // A drag downwards shows earlier lines.
                    navigation.scrollBy(-lines, false);
                }
                break;
            default:
                break;
        }
        // Never consumed, so the view's other handlers still get the event.
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForwardGestures(boolean forwardGestures) {
        this.forwardGestures = forwardGestures;
    }

    public void setLongPressAllowed(boolean longPressAllowed) {
        this.longPressAllowed = longPressAllowed;
    }

    public boolean isLongPressEnabled() {
        return longPressAllowed;
    }

    public void setKeySender(TerminalStatusListener keySender) {
        this.keySender = keySender;
    }

    public void setPressDelayLevel(int pressDelayLevel) {
        this.pressDelayLevel = pressDelayLevel;
    }
}
