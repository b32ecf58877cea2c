/*
 * Tag entry field that turns typed text into TagDBModel tokens and draws each token as a chip
 * inflated from the tag_token layout. Input passes through TagChipsInputFilter, which starts
 * completion when a separator is typed. createTokenFromText supplies the tag object and
 * createTokenView builds its chip. Exceptions from the base focus handling are caught and printed
 * instead of propagating.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Completion chip view with custom autofill
 * & filter behavior
 */
public class TagChipsCompletionView extends TokenCompleteTextView {

    /**
     * Text that TagChipsInputFilter protects: an edit that starts inside it and ends at its end
     * gets the removed part put back. Starts empty.
     */
    String inputText = "";

    public TagChipsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces any filters set from XML with the tag filter alone.
        setFilters(new InputFilter[]{new TagChipsInputFilter(this)});
    }

    @Override
    protected View createTokenView(Object token) {
        // The parent is passed only to supply layout parameters; attachToRoot is false, so the
        // chip is not added to it.
        LinearLayout view = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tag_token, (ViewGroup) TagChipsCompletionView.this.getParent(), false);
        TextView tokenTextView = (TextView) view.findViewById(R.id.tag_title_text_view);
        if (token instanceof TagDBModel) {
            TagDBModel item = (TagDBModel) token;
            // An empty title is replaced on the model itself, so the placeholder also stays on the
            // tag object.
            if (TextUtils.isEmpty(item.getTitle())) {
                item.setTitle("default_empty_tag");
            }
            tokenTextView.setText(item.getTitle());
        } else if (token != null) {
            tokenTextView.setText(token.toString());
            tokenTextView.setCompoundDrawables(null, null, null, null);
        }

        return view;
    }

    // Exceptions thrown by the base focus handling are swallowed and logged.
    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previous) {
        try {
            super.onFocusChanged(hasFocus, direction, previous);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object createTokenFromText(String sourceText) {
        // Empty text yields no token (null) rather than a tag with an empty title.
        if (TextUtils.isEmpty(sourceText)) {
            return null;
        }
        return new TagDBModel(sourceText);
    }


    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering runs no matter how few characters are typed.
        return true;
    }

}
