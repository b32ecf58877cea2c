/*
 * Each completion replaces the text typed after the prefix with the comma tokenizer's separator,
 * then lays a TokenImageSpan over it that draws the token's view. spanWatcher adds or removes the
 * token in objects whenever such a span appears in or leaves the text. A token comes from the
 * adapter's selected row or, when nothing is selected, from createTokenFromText.
 * convertSelectionToString parks that token in selectedObject for replaceText to read. On restore,
 * the text is reset to the prefix and the chips are rebuilt from the saved Serializable tokens.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Text field that turns completed entries into chips (token spans drawn from a view); the app's
 * copy of a chips text view. Subclasses make the chip view and the token for typed text.
 */
public abstract class TokenCompleteTextView extends AppCompatMultiAutoCompleteTextView
        implements TextView.OnEditorActionListener {

    public enum TokenClickStyle { None, Delete }

    /**
     * Text before all chips. Completion start is clamped to its length, so the prefix is never
     * replaced.
     */
    String prefix = "";
    /**
     * When false, replaceText drops a completion whose token equals one already in objects.
     */
    boolean allowDuplicates = true;
    boolean insertAfterPrefix = false;
    /**
     * Live list changed by spanWatcher; getObjects returns this same list.
     */
    final ArrayList<Object> objects = new ArrayList<>();
    /**
     * Must be attached again whenever the Editable is replaced, as happens in
     * onRestoreInstanceState.
     */
    final TokenSpanWatcher spanWatcher = new TokenSpanWatcher();
    /**
     * Tokens end at commas, and terminateToken appends ", " to text that does not already end with
     * a comma.
     */
    private final Tokenizer tokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    /**
     * Set by convertSelectionToString and read by the next replaceText; both completion paths call
     * them in that order.
     */
    private Object selectedObject;
    /**
     * True only while the superclass saves its state; the watcher then leaves objects untouched.
     */
    private boolean savingState = false;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTokenizer(tokenizer);
        setFilters(new InputFilter[]{new TokenCompletionFilter(this)});
        setOnEditorActionListener(this);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addListeners();
    }

    /**
     * Attaches spanWatcher to the current Editable; a null text gets no watcher.
     */
    private void addListeners() {
        Editable text = getText();
        if (text != null) {
            text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private void removeListeners() {
        Editable text = getText();
        if (text != null) {
            text.removeSpan(spanWatcher);
        }
    }

    protected abstract View createTokenView(Object token);

    /**
     * Receives the text between the prefix or the last comma and the cursor. A null result makes
     * replaceText delete that text without adding a chip.
     */
    protected abstract Object createTokenFromText(String text);

    public List<Object> getObjects() {
        return objects;
    }

    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    public void addObject(Object object) {
        // Posted to the view's queue, so the object is handled after this returns.
        post(new TokenAddRunnable(this, object, ""));
    }

    public void removeObject(Object object) {
        post(new TokenRemoveRunnable(this, object));
    }

    /**
     * With the empty text that replaceText receives, the result is ", ".
     */
    SpannableStringBuilder buildSpannableForText(CharSequence text) {
        return new SpannableStringBuilder(tokenizer.terminateToken(text));
    }

    TokenImageSpan buildSpanForObject(Object object) {
        if (object == null) return null;
        return new TokenImageSpan(createTokenView(object), object);
    }

    /**
     * Deletes the chip's text with the separator after it; the span goes with its text.
     */
    void removeSpan(TokenImageSpan span) {
        Editable text = getText();
        if (text == null) return;
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        // A span no longer in the text reports start -1, so only its token is dropped from
        // objects.
        if (start < 0) {
            objects.remove(span.getToken());
            return;
        }
        // Example: a chip over the comma of ", " at 3..4 with a space at 4 makes the code delete
        // 3..5.
        if (end < text.length() && text.charAt(end) == ' ') end++;
        // Removing the span first lets the watcher drop the token before the text goes.
        text.removeSpan(span);
        text.delete(start, end);
    }

    void handleFocus(boolean hasFocus) {
        Editable text = getText();
        if (hasFocus && text != null) {
            setSelection(text.length());
        }
    }

    private String currentCompletionText() {
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        // Example: with prefix "To: ", text "To: abc", the cursor at 7 and no comma,
        // findTokenStart gives 0, which is clamped to 4, so the result is "abc".
        if (start < prefix.length()) start = prefix.length();
        return TextUtils.substring(editable, start, end);
    }

    @Override
    public void performCompletion() {
        // With no adapter or no highlighted row, the typed text becomes the token; otherwise the
        // superclass completes from the selected row.
        if (getAdapter() == null || getListSelection() == ListView.INVALID_POSITION) {
            Object token = createTokenFromText(currentCompletionText());
            replaceText(convertSelectionToString(token));
        } else {
            super.performCompletion();
        }
    }

    @Override
    protected CharSequence convertSelectionToString(Object object) {
        selectedObject = object;
        // Empty, so a chip's text is only the separator.
        return "";
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Ends the keyboard's composing region before the text under it is replaced.
        clearComposingText();
        Editable editable = getText();
        if (editable == null) return;
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        if (start < prefix.length()) start = prefix.length();
        TokenImageSpan tokenSpan = buildSpanForObject(selectedObject);
        // A missing token, or a duplicate when duplicates are off, only removes the typed text.
        if (tokenSpan == null || (!allowDuplicates && objects.contains(tokenSpan.getToken()))) {
            editable.replace(start, end, "");
            return;
        }
        SpannableStringBuilder ssb = buildSpannableForText(text);
        editable.replace(start, end, ssb);
        // The span stops one character short. Example: with start 4 and ", ", the span covers only
        // the comma at 4 and the space at 5 stays plain. Setting the span adds the token to
        // objects.
        editable.setSpan(tokenSpan, start, start + ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
        if (action == EditorInfo.IME_ACTION_DONE) {
            performCompletion();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previous) {
        super.onFocusChanged(hasFocus, direction, previous);
        handleFocus(hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, and only in Delete style.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tokenClickStyle == TokenClickStyle.Delete
                && getText() != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            TokenImageSpan[] spans = getText().getSpans(offset, offset, TokenImageSpan.class);
            if (spans.length > 0) {
                removeSpan(spans[0]);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private float maxTextWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is zero or less, so 10000 px bounds the chip measurement.
        return width > 0 ? width : 10000;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The watcher is detached and savingState is set while the superclass saves, then both are
        // undone, so span events during the save leave objects as it was.
        removeListeners();
        savingState = true;
        Parcelable superState = super.onSaveInstanceState();
        savingState = false;
        addListeners();
        SavedState state = new SavedState(superState);
        state.prefix = prefix;
        state.allowDuplicates = allowDuplicates;
        for (Object object : objects) {
            // Tokens that are not Serializable do not fit the parcel and are not restored.
            if (object instanceof Serializable) state.baseObjects.add((Serializable) object);
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        // setText swaps in a new Editable holding only the prefix, so the watcher must be attached
        // again and the chips are rebuilt from baseObjects.
        setText(state.prefix);
        prefix = state.prefix;
        allowDuplicates = state.allowDuplicates;
        objects.clear();
        addListeners();
        for (Object object : state.baseObjects) {
            addObject(object);
        }
        // Posted after the adds, so it runs after them in queue order.
        post(new FocusRefreshRunnable(this));
    }

    /**
     * Draws the token's view in place of the chip's text.
     */
    public class TokenImageSpan extends ReplacementSpan {
        private final View view;
        private final Object token;

        public TokenImageSpan(View view, Object token) {
            this.view = view;
            this.token = token;
        }

        public Object getToken() {
            return token;
        }

        /**
         * Measures the view no wider than the text area and at its own height, then lays it out at
         * 0,0, so getRight and getBottom equal its width and height.
         */
        private void prepView() {
            view.measure(View.MeasureSpec.makeMeasureSpec((int) maxTextWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepView();
            if (fm != null) {
                // Example: a view 60 px tall against ascent -30 and descent 10 gives need 20, so
                // ascent and top move up by 10 and descent and bottom move down by 10; an odd
                // extra pixel goes below.
                int need = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (need > 0) {
                    int ascent = need / 2;
                    fm.descent += need - ascent;
                    fm.ascent -= ascent;
                    fm.bottom += need - ascent;
                    fm.top -= ascent;
                }
            }
            return view.getRight();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            prepView();
            canvas.save();
            // Places the view's bottom on the line's bottom.
            canvas.translate(x, bottom - view.getBottom());
            view.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Keeps the list of objects in step with the token spans in the text.
     */
    class TokenSpanWatcher implements SpanWatcher {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan && !savingState) {
                objects.add(((TokenImageSpan) what).getToken());
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan && !savingState) {
                // List.remove drops the first equal token, so with duplicates one copy goes per
                // removed span.
                objects.remove(((TokenImageSpan) what).getToken());
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }

    /**
     * Parcel order is: superclass state, prefix, allowDuplicates as 0 or 1, the object count, then
     * each object. The reading constructor follows the same order.
     */
    static class SavedState extends BaseSavedState {
        String prefix = "";
        boolean allowDuplicates;
        ArrayList<Serializable> baseObjects = new ArrayList<>();

        SavedState(Parcel in) {
            super(in);
            prefix = in.readString();
            allowDuplicates = in.readInt() != 0;
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                baseObjects.add(in.readSerializable());
            }
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(prefix);
            out.writeInt(allowDuplicates ? 1 : 0);
            out.writeInt(baseObjects.size());
            for (Serializable object : baseObjects) {
                out.writeSerializable(object);
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
    }
}
