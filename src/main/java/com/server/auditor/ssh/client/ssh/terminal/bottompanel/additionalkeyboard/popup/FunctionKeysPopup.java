/*
 * Builds the function key popup: keys labelled F1 to F12 in a 6-column grid of 50 by 38 dp keys,
 * styled for the saved terminal style. Each key carries a KeyTag with its position and label, and
 * it sends touches to the listener given to setTouchListener. showAt marks the popup as needing
 * the input method, then uses the base placement above the pressed key.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.List;

public class FunctionKeysPopup extends AdditionalKeyboardPopup {
    private View.OnTouchListener touchListener;

    private class FunctionKeysAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        private LayoutInflater inflater;

        FunctionKeysAdapter(Context context, List<String> list) {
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
         * This reuses the recycled view when one is given and rebinds text, size, colours, tag and
         * listener every time, because the recycled view may still show another key.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            KeyTextView keyTextView;
            View view2;
            if (view == null) {
                view2 = this.inflater.inflate(R.layout.more_keyboard_textview, null);
                keyTextView = (KeyTextView) view2.findViewById(R.id.more_key);
            } else {
                keyTextView = (KeyTextView) view.findViewById(R.id.more_key);
                view2 = view;
            }
            // This reads the popup's keys list, which is the same list the adapter was built with.
            keyTextView.setText(FunctionKeysPopup.this.keys.get(position));
            keyTextView.setWidth((int) (AdditionalKeyboardPopup.density * 50.0f));
            keyTextView.setHeight((int) (AdditionalKeyboardPopup.density * 38.0f));
            if (FunctionKeysPopup.this.styleName.equals("Material Light")) {
                keyTextView.setTextColor(ContextCompat.getColor(this.context, R.color.additional_keyboard_btn_text_color_light));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_light);
            } else {
                keyTextView.setTextColor(ContextCompat.getColor(this.context, R.color.additional_keyboard_btn_text_color_dark));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_dark);
            }
            keyTextView.setTag(new KeyTag(position, FunctionKeysPopup.this.keys.get(position)));
            // The listener is read at bind time, so it must be set before the keys are bound for
            // them to respond.
            keyTextView.setOnTouchListener(FunctionKeysPopup.this.touchListener);
            return view2;
        }
    }

    public FunctionKeysPopup(Context context) {
        super(context);
        float scale = density;
        // Seven 50 dp columns, capped at the screen width: density 3 gives 1050 px, which is kept
        // on a 1080 px screen, while density 3.5 gives 1225 px, which is cut to 1080.
        int width = (int) (50.0f * scale * 7.0f);
        if (width > screenWidth) {
            width = screenWidth;
        }
        // Three 38 dp rows give 228 px at density 2.
        initPopup(width, (int) (scale * 38.0f * 3.0f), R.layout.popup_additional_grid_view);
        initKeys();
    }

    protected void initKeys() {
        // Positions 0 to 11 hold F1 to F12, and the KeyTag uses these positions.
        for (int i = 1; i <= 12; i++) {
            this.keys.add(String.format("F%d", Integer.valueOf(i)));
        }
        FunctionKeysAdapter functionKeysAdapter = new FunctionKeysAdapter(this.context, this.keys);
        this.gridView.setVerticalSpacing((int) (density * 3.4f));
        this.gridView.setHorizontalSpacing((int) (density * 3.4f));
        this.gridView.setNumColumns(6);
        this.gridView.setAdapter(functionKeysAdapter);
    }

    @Override
    public void showAt(View view) {
        // Mode 1 is set on every show, before the base placement runs.
        this.popupWindow.setInputMethodMode(1);
        super.showAt(view);
    }

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }
}
