package com.server.auditor.ssh.client.layout;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class EmptyHintController {

    /** Root view atop of empty hints. Show/hide it to check if the cell list is empty. */
    private View container;
    /** If not null - shows the hint text while the search string is empty. */
    private TextView hintView;
    /** If not null - shows the empty search hint if the list is empty and the search string is not empty */
    private TextView searchTextView;
    private final int emptyHintResId = R.string.empty_hint_search;
    private int hintResId;

    public EmptyHintController() {
    }

    /**
     * Hint text is only rebuilt while the search string is empty; with a search active the old
     * text stays as it was.
     */
    private void updateHint(boolean isEmpty, String searchString) {
        if (hintView != null) {
            if (TextUtils.isEmpty(searchString)) {

                String hintText = hintView.getContext().getString(hintResId);
                SpannableString ss = new SpannableString(hintText);
                // Only the first '+' becomes the plus icon; any later '+' characters stay plain
                // text.
                if (ss.toString().contains("+")) {
                    int position = ss.toString().indexOf("+");
                    ImageSpan is = new ImageSpan(
                            hintView.getContext(),
                            R.drawable.ic_green_plus_small_padding,
                            DynamicDrawableSpan.ALIGN_BASELINE
                    );
                    // The image span covers exactly one character, replacing the '+' glyph at the
                    // same index.
                    ss.setSpan(is, position, position + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                hintView.setText(ss);
            }
        }

        if (searchTextView != null) {
            // The search hint shows only when the list is empty and a search string is present;
            // otherwise it is hidden.
            if (TextUtils.isEmpty(searchString) || !isEmpty) {
                searchTextView.setVisibility(View.GONE);
            } else {
                searchTextView.setVisibility(View.VISIBLE);

                String hintText = searchTextView.getContext().getString(emptyHintResId, searchString);
                SpannableStringBuilder emptyHint = new SpannableStringBuilder(hintText);

                // Grey starts right after the first single quote. If there is no quote, indexOf
                // gives -1, so the span starts at 0.
                int quoteStart = emptyHint.toString().indexOf('\'') + 1;
                // Grey ends before the last character, which the format is taken to be the closing
                // quote.
                int quoteEnd = emptyHint.length() - 1;

                ForegroundColorSpan greyTextColorSpan = new ForegroundColorSpan(ContextCompat
                        .getColor(searchTextView.getContext(), R.color.serch_view_text));

                // Theme 0 uses black as the base text color and any other theme uses white; the
                // grey span is laid over it afterwards.
                if (AppSettings.getInstance().getThemeId() == 0) {
                    emptyHint.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(
                                    searchTextView.getContext(), R.color.black_alpha_100)),
                            0,
                            emptyHint.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                } else {
                    emptyHint.setSpan(new ForegroundColorSpan(
                                    ContextCompat.getColor(searchTextView.getContext(), R.color.white)),
                            0,
                            emptyHint.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Set after the base color so the quoted search string ends up grey within the
                // full-length span.
                emptyHint.setSpan(greyTextColorSpan, quoteStart,
                        quoteEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                searchTextView.setText(emptyHint);
            }
        }
    }

    /**
     * Must be called before update; until then update does nothing because container is null.
     */
    public void bindView(View container) {
        this.container = container;
        hintView = container.findViewById(R.id.empty_hint);
    }

    public void setSearchTextView(TextView searchTextView) {
        this.searchTextView = searchTextView;
    }

    /**
     * Sets new text resource identifier for empty hint; a '+' in the text is drawn as a plus icon
     * @param hintResId a new resource identifier
     */
    public void setHintResId(int hintResId) {
        this.hintResId = hintResId;
    }

    /**
     * Update text hint in empty view or root container for it's visibility.
     * @param isEmpty whether list is empty or not
     * @param searchString search string to highlight in message or empty string
     */
    public void update(boolean isEmpty, String searchString) {
        if (container != null) {
            // The container is hidden whenever the list has items or a search is active, so the
            // search hint view presumably sits outside it.
            if (!isEmpty || !TextUtils.isEmpty(searchString)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }

            // Runs only when a container is bound, so a search text view alone never updates.
            updateHint(isEmpty, searchString);
        }
    }


}
