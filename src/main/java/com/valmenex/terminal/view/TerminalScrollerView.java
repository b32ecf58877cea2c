/*
 * A plain View with only the two standard constructors, one for building it in code and one for
 * inflating it from layout XML; it adds no drawing or state of its own.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scroll indicator beside the terminal; the terminal view asks it to redraw after scrolling.
 */
public class TerminalScrollerView extends View {
    public TerminalScrollerView(Context context) {
        super(context);
    }

    public TerminalScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
