/*
 * Renders completion items into a fixed three-row TableLayout and passes row clicks to a listener
 * by index. bind must run before rendering or any focus call, because it picks colours for the
 * stored style and looks up the rows and labels; setStyle therefore only takes effect if called
 * before bind. renderAll hides every row, then fills and shows one row per item, with the first
 * prefixLength characters bold and in the highlight colour. The focus methods move between rows,
 * and selectFocused clicks the focused one.
 */
package com.server.auditor.ssh.client.ssh.terminal.autocomplete;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.completion.LineSegment;

import com.server.auditor.ssh.client.R;

import java.util.List;

public class CompletionTable {

    private int prefixLength;
    private int highlightColor;
    private String style;
    private int textColor;
    /**
     * Three slots each, filled by bind from the layout's row ids; item i is drawn into slot i.
     */
    private TableRow[] rows;
    private TextView[] labels;
    private List<LineSegment> items;
    private TableLayout layout;
    private ItemClickListener clickListener;

    public CompletionTable(List<LineSegment> items) {
        prefixLength = 0;
        style = "Material Light";
        highlightColor = 0;
        textColor = 0;
        this.items = items;
    }

    private void renderRow(int index) {
        LineSegment item = getItem(index);
        Spannable spannable = new SpannableString(item.toString());
        // For example, "git status" with prefixLength 3 gets "git" bold and in the highlight
        // colour; text shorter than the prefix is shown without spans.
        if (spannable.length() >= prefixLength) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), 0, prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        rows[index].setVisibility(View.VISIBLE);
        labels[index].setText(spannable);
        labels[index].setTextColor(textColor);
        // Snippet rows replace the spanned text with the plain "Snippet: " form, so they carry no
        // prefix highlight.
        if(item.isSnippet()) {
            final String snippet = "Snippet: %s";
            labels[index].setText(String.format(snippet, item.toString()));
        }
        // The listener field is read at click time, so a later setItemClickListener also applies
        // to rows that are already rendered.
        rows[index].setOnClickListener(view -> {
            if (clickListener != null)
                clickListener.onItemClick(index);
        });
    }

    public void bind(TableLayout table) {
        if (style.equals("Material Light")) {
            highlightColor = ContextCompat.getColor(table.getContext(), R.color.additional_keyboard_btn_text_color_light);
            textColor = ContextCompat.getColor(table.getContext(), R.color.label_like_hint_text_color);
        } else {
            highlightColor = ContextCompat.getColor(table.getContext(), R.color.additional_keyboard_btn_text_color_dark);
            textColor = ContextCompat.getColor(table.getContext(), R.color.label_like_hint_text_color);
        }

        layout = table;
        rows = new TableRow[3];
        labels = new TextView[3];
        rows[0] = (TableRow) layout.findViewById(R.id.row1);
        rows[1] = (TableRow) layout.findViewById(R.id.row2);
        rows[2] = (TableRow) layout.findViewById(R.id.row3);

        labels[0] = (TextView) layout.findViewById(R.id.row1_text1);
        labels[1] = (TextView) layout.findViewById(R.id.row2_text1);
        labels[2] = (TextView) layout.findViewById(R.id.row3_text1);

        layout.requestFocus();
    }

    public boolean hasFocus() {
        return layout.getFocusedChild() != null;
    }

    /**
     * With no focused row, the first child gets focus. Otherwise focus moves to the next view
     * found downward, and stays where it is if none is found.
     */
    public void focusNext() {
        View focused = layout.getFocusedChild();
        if (focused != null) {
            View next = focused.focusSearch(View.FOCUS_DOWN);
            if (next != null)
                next.requestFocus();
        } else
            layout.getChildAt(0).requestFocus();
    }

    /**
     * Mirrors focusNext, searching upward, with the same first-child fallback.
     */
    public void focusPrevious() {
        View focused = layout.getFocusedChild();
        if (focused != null) {
            View next = focused.focusSearch(View.FOCUS_UP);
            if (next != null)
                next.requestFocus();
        } else
            layout.getChildAt(0).requestFocus();
    }

    public void focusTable() {
        layout.requestFocus();
    }

    public void setPrefixLength(int length) {
        prefixLength = length;
    }

    public void renderAll() {
        // Hiding every row first keeps rows beyond the current item count hidden after a shorter
        // list. If a row held focus, the layout takes focus again afterwards.
        for (TableRow row : rows)
            row.setVisibility(View.GONE);
        for (int index = 0; index < items.size(); index++)
            renderRow(index);
        if (layout.getFocusedChild() != null)
            layout.requestFocus();
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    public LineSegment getItem(int index) {
        return items.get(index);
    }

    public void selectFocused() {
        View focused = layout.getFocusedChild();
        if (focused != null)
            focused.performClick();
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }
}
