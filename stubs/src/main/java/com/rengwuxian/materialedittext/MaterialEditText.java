/*
 * Each setter only stores its value and schedules a redraw that draws nothing new, and only the
 * underline and label values can be read back.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for MaterialEditText of the materialedittext library (com.rengwuxian.materialedittext),
 * whose served 2.1.4 AAR extends the old support library's AppCompatEditText, which is not served.
 * An androidx AppCompatEditText with the members of its own the app calls: the underline switch, the
 * floating label's text, the clear button switch and the primary colour, none of them drawn.
 */
public class MaterialEditText extends AppCompatEditText {
    private boolean hideUnderline;
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isHideUnderline() {
        return hideUnderline;
    }

    public void setHideUnderline(boolean hideUnderline) {
        this.hideUnderline = hideUnderline;
        postInvalidate();
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText;
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        postInvalidate();
    }

    private boolean showClearButton;
    private int primaryColor;

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
        postInvalidate();
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        postInvalidate();
    }
}
