/*
 * Task that inserts one object into a TokenCompleteTextView as text covered by a token span,
 * registers the span and moves the cursor to the end.
 */
package com.server.auditor.ssh.client.widget;

import android.text.Editable;
import android.text.SpannableStringBuilder;

class TokenAddRunnable implements Runnable {
    final TokenCompleteTextView tokenView;
    final Object item;
    final CharSequence text;

    TokenAddRunnable(TokenCompleteTextView tokenView, Object item, CharSequence text) {
        this.tokenView = tokenView;
        this.item = item;
        this.text = text;
    }

    @Override
    public void run() {
        // A null item adds nothing.
        if (item == null) return;
        //Don't add if the object is already on the screen
        if (!tokenView.allowDuplicates && tokenView.objects.contains(item)) return;

        SpannableStringBuilder ssb = tokenView.buildSpannableForText(text);

        final TokenCompleteTextView.TokenImageSpan span = tokenView.buildSpanForObject(item);

        Editable editable = tokenView.getText();
        if (editable != null) {
            int offset = editable.length();
            // Inserts at the end of the text, or directly after the prefix when insertAfterPrefix
            // is set.
            if (tokenView.insertAfterPrefix) offset = tokenView.prefix.length();

            editable.insert(offset, ssb);
            if (tokenView.insertAfterPrefix) {
                // Both branches span the inserted text except its last character; in the append
                // case, editable.length() - 1 equals offset + ssb.length() - 1.
                editable.setSpan(span, offset, offset + ssb.length() - 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                editable.setSpan(span, offset, editable.length() - 1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The span watcher is called by hand only if the object is not yet listed, so its
            // registration is not repeated.
            if (!tokenView.objects.contains(item))
                tokenView.spanWatcher.onSpanAdded(editable, span, offset, offset + ssb.length() - 1);
            tokenView.setSelection(editable.length());
        }
    }
}
