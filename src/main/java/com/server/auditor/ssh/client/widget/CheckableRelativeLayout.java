/*
 * A RelativeLayout that keeps a checked flag and exposes it as the state_checked drawable state,
 * so state-list drawables can react to it. setChecked updates the flag, refreshes the drawable
 * state and can tell a listener. toggle and the one-argument setChecked both go through the same
 * path, and both notify the listener.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    public interface CheckedChangeListener {
        void onCheckedChanged(CheckableRelativeLayout v, boolean isChecked);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked = false;
    private CheckedChangeListener checkedListener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that merging state_checked below has room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            // Only a checked view carries state_checked; when unchecked, the state stays as the
            // parent built it.
            RelativeLayout.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean check) {
        setChecked(check, false);
    }

    /**
     * Does nothing when the value is unchanged, so repeated calls fire neither the refresh nor the
     * listener; silent=true updates the state without calling the listener.
     */
    public void setChecked(boolean check, boolean silent) {
        if (checked != check) {
            checked = check;
            // Makes the view rebuild its drawable state through onCreateDrawableState using the
            // new flag.
            refreshDrawableState();

            if (!silent && checkedListener != null) {
                checkedListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedListener(CheckedChangeListener listener) {
        checkedListener = listener;
    }
}
