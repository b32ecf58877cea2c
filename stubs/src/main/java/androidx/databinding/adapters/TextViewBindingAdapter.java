/*
 * Sets text only when it changed. Unlike the library, Spanned text is compared by characters
 * alone, so a change of spans only is dropped.
 */
package androidx.databinding.adapters;

import android.widget.TextView;

/**
 * Stand-in for TextViewBindingAdapter of the androidx databinding adapters (not served): the
 * text setter that bindings call, which leaves the view alone when the text is unchanged.
 */
public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text != null && text.toString().contentEquals(old)) {
            return;
        }
        view.setText(text);
    }
}
