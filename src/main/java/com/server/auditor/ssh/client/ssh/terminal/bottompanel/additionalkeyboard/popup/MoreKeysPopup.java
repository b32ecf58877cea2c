/*
 * Builds a one-column popup that lists the labels it is given. It is sized from the longest label
 * and the label count, and capped at the display width. Each key gets a MoreKeyClickListener bound
 * to its position, and a click closes the popup and passes that position to the
 * KeySelectionListener set with setListener. showAtTouch opens the popup near the touch point
 * instead of above a key, so that path does not set keyView.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoreKeysPopup extends AdditionalKeyboardPopup {
    /**
     * When this is null, clicks only close the popup. It is package-private so
     * MoreKeyClickListener can read it.
     */
    KeySelectionListener listener;

    class MoreKeysAdapter extends BaseAdapter {
        // The owning popup, for the click listeners of the keys.
        final MoreKeysPopup popup = MoreKeysPopup.this;
        private Context context;
        private List<String> items;
        private LayoutInflater inflater;

        public MoreKeysAdapter(Context context, List<String> list) {
            this.context = context;
            this.items = list;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new click listener is made on every bind, because a recycled view may now stand for
         * another position.
         */
        @Override
        public View getView(int keyPosition, View convertView, ViewGroup parent) {
            KeyTextView keyTextView;
            View inflate;
            if (convertView == null) {
                inflate = this.inflater.inflate(R.layout.more_keyboard_textview, null);
                keyTextView = (KeyTextView) inflate.findViewById(R.id.more_key);
            } else {
                keyTextView = (KeyTextView) convertView.findViewById(R.id.more_key);
                inflate = convertView;
            }
            keyTextView.setText(MoreKeysPopup.this.keys.get(keyPosition));
            keyTextView.setWidth((int) (AdditionalKeyboardPopup.density * 50.0f));
            keyTextView.setHeight((int) (AdditionalKeyboardPopup.density * 38.0f));
            // Labels may wrap onto two lines and are cut with an ellipsis past that.
            keyTextView.setSingleLine(false);
            keyTextView.setMaxLines(2);
            keyTextView.setMaxLines(2);
            keyTextView.setEllipsize(TextUtils.TruncateAt.END);
            if (MoreKeysPopup.this.styleName.equals("Material Light")) {
                keyTextView.setTextColor(this.context.getResources().getColor(R.color.additional_keyboard_btn_text_color_light));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_light);
            } else {
                keyTextView.setTextColor(this.context.getResources().getColor(R.color.additional_keyboard_btn_text_color_dark));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_dark);
            }
            keyTextView.setOnClickListener(new MoreKeyClickListener(this, keyPosition));
            return inflate;
        }
    }

    /**
     * Receives the position of the chosen label in the list given to the constructor.
     */
    public interface KeySelectionListener {
        void onKeySelected(int position);
    }

    public MoreKeysPopup(Context context, ArrayList<String> key) {
        super(context);
        // The adapter shares this list, so later changes to it change the keys shown.
        this.keys = key;
        // The list must not be empty, or get(0) throws. The loop finds the length of the longest
        // label.
        int length = key.get(0).length();
        Iterator<String> it = key.iterator();
        while (it.hasNext()) {
            String label = it.next();
            if (length < label.length()) {
                length = label.length();
            }
        }
        float scale = density;
        // The width is 9 dp per character of the longest label, and the height is one 38 dp row
        // per label plus one. Labels "ls" and "clear" at density 2 give 90 by 228 px.
        int width = (int) (9.0f * scale * length);
        int height = (int) (scale * 38.0f * (key.size() + 1));
        // The context must be a TerminalActivity, or this cast throws.
        Display defaultDisplay = ((TerminalActivity) this.context).getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int displayWidth = point.x;
        // The width is capped at the display width, so for example 2000 px becomes 1080 px.
        initPopup(width > displayWidth ? displayWidth : width, height, R.layout.popup_additional_grid_view);
        initKeys();
    }

    protected void initKeys() {
        MoreKeysAdapter moreKeysAdapter = new MoreKeysAdapter(this.context, this.keys);
        this.gridView.setVerticalSpacing((int) (density * 3.4f));
        this.gridView.setHorizontalSpacing((int) (density * 3.4f));
        this.gridView.setNumColumns(1);
        this.gridView.setAdapter(moreKeysAdapter);
    }

    public void setListener(KeySelectionListener keySelectionListener) {
        this.listener = keySelectionListener;
    }

    public void showAtTouch(View view, MotionEvent motionEvent) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is shown 100 dp left of the touch point. The touch position is relative to the
        // view, so the view's screen location is added to it.
        this.popupOffset.x = (int) (location[0] + motionEvent.getX() - density * 100.0f);
        // The popup's top edge is placed at the height of the touch.
        this.popupOffset.y = (int) (location[1] + motionEvent.getY());
        this.popupWindow.showAtLocation(view, 0, this.popupOffset.x, this.popupOffset.y);
    }
}
