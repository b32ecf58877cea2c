/*
 * Builds the movable arrow keys popup: a 5-column grid of ten keys taken from the shared shortcut
 * tables, styled for the saved terminal style. Key presses go to the touch listener given to
 * setTouchListener. Drags on the grid go to ArrowKeysDragListener, which moves the popup and
 * stores its position in preferences. showAt reads that position back, and without one it falls
 * back to the base placement above the pressed key.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalKeyboardShortcuts;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.List;

public class ArrowKeysPopup extends AdditionalKeyboardPopup {
    /**
     * This is shared with ArrowKeysDragListener, which writes the drag position under the same
     * keys that showAt reads.
     */
    AppPreferences preferences = AppSettings.getInstance().getPreferences();
    private String currentStyle;
    private Context hostContext;
    private View.OnTouchListener touchListener;

    private class ArrowKeysAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        private LayoutInflater inflater;

        ArrowKeysAdapter(Context context, List<String> list) {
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
         * Each bind re-applies style, size, colours, tag and listener, because a recycled view may
         * still carry another position's state. The tag pairs the grid position with the label so
         * the touch listener can tell the keys apart.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View view2;
            if (view == null) {
                view2 = this.inflater.inflate(R.layout.more_keyboard_textview, null);
            } else {
                view2 = view;
            }
            String str = this.items.get(position);
            KeyTextView keyTextView = (KeyTextView) view2.findViewById(R.id.more_key);
            KeyStyler.applyStyle(ArrowKeysPopup.this.currentStyle, keyTextView);
            KeyStyler.setKey(ArrowKeysPopup.this.currentStyle, keyTextView, str, position, false);
            keyTextView.setWidth((int) (AdditionalKeyboardPopup.density * 50.0f));
            keyTextView.setHeight((int) (AdditionalKeyboardPopup.density * 38.0f));
            if (ArrowKeysPopup.this.currentStyle.equals("Material Light")) {
                keyTextView.setTextColor(ContextCompat.getColor(this.context, R.color.additional_keyboard_btn_text_color_light));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_light);
            } else {
                keyTextView.setTextColor(ContextCompat.getColor(this.context, R.color.additional_keyboard_btn_text_color_dark));
                keyTextView.setBackgroundResource(R.drawable.additional_keyboard_key_selector_dark);
            }
            keyTextView.setTag(new KeyTag(position, this.items.get(position)));
            // The field is read at bind time, so keys bound before setTouchListener runs keep no
            // listener until they are bound again.
            keyTextView.setOnTouchListener(ArrowKeysPopup.this.touchListener);
            return view2;
        }
    }

    public ArrowKeysPopup(final Context context) {
        super(context);
        this.hostContext = context;
        float scale = density;
        this.currentStyle = this.preferences.getString("terminal_style_setting", "Material Light");
        // The popup is six 50 dp columns by three 38 dp rows, which is 600 by 228 px at density 2.
        // It uses the density set by the super constructor.
        initPopup((int) (50.0f * scale * 6.0f), (int) (scale * 38.0f * 3.0f), R.layout.popup_additional_grid_view);
        initKeys();
    }

    @Override
    public void showAt(View view) {
        int savedX = this.preferences.getInt("arrow_keys_x_position_popup", 0);
        int savedY = this.preferences.getInt("arrow_keys_y_position_popup", 0);
        // Mode 1 marks the popup as needing the input method, and it is set again before each
        // show.
        this.popupWindow.setInputMethodMode(1);
        // A stored (0, 0) means no saved position, so a popup dragged exactly to the screen corner
        // opens above the key again.
        if (savedX == 0 && savedY == 0) {
            super.showAt(view);
        } else {
            // keyView is set here too, because the base showAt is skipped and the dismiss listener
            // still needs the key.
            this.keyView = (KeyTextView) view;
            this.popupWindow.showAtLocation(view, 0, savedX, savedY);
        }
    }

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    protected void initKeys() {
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[4]);
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[2]);
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[5]);
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[6]);
        this.keys.add(AdditionalKeyboardShortcuts.extraKeys[7]);
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[0]);
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[3]);
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[1]);
        this.keys.add(AdditionalKeyboardShortcuts.keyLabels[7]);
        this.keys.add(AdditionalKeyboardShortcuts.extraKeys[5]);
        ArrowKeysAdapter arrowKeysAdapter = new ArrowKeysAdapter(this.hostContext, this.keys);
        this.gridView.setVerticalSpacing((int) (density * 3.4f));
        this.gridView.setHorizontalSpacing((int) (density * 3.4f));
        // Five columns hold the ten keys in two rows.
        this.gridView.setNumColumns(5);
        this.gridView.setAdapter(arrowKeysAdapter);
        this.gridView.setOnTouchListener(new ArrowKeysDragListener(this));
    }
}
