/*
 * Supplies the rows of a key grid, where each row is a KeysLayout holding the four keys of one
 * KeyGroup. getView inflates or reuses a row, and bindKeyGroup fills it. It sets the key size and
 * right margin, the style name, the click listener, the keys with their global indices, and the
 * state of every modifier and sticky key from the styles map. setKeyGroups and setStyles only swap
 * references, so rows show the change when the grid next binds them, for example after
 * notifyDataSetChanged.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalKeyboardShortcuts;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.widget.KeysLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyGroupAdapter extends BaseAdapter {
    /**
     * Density is read from the display here, so the adapter does not depend on any popup having
     * been built.
     */
    private final float density;
    private View.OnTouchListener additionalKeysClickListner;
    private Context context;
    private int keyWidth;
    private List<KeyGroup> keyGroups = new ArrayList();
    private float keyMargin;
    private String styleName;
    private Map<String, KeyTextView.KeyState> styles;

    public KeyGroupAdapter(Context context, List<KeyGroup> keyGroups, int keyWidth, float keyMargin, String styleName, Map<String, KeyTextView.KeyState> styles, View.OnTouchListener additionalKeysClickListener) {
        this.context = context;
        this.keyGroups = keyGroups;
        this.keyWidth = keyWidth;
        this.keyMargin = keyMargin;
        this.styleName = styleName;
        this.styles = styles;
        this.additionalKeysClickListner = additionalKeysClickListener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        this.density = displayMetrics.density;
    }

    private void bindKeyGroup(String[] keys, int keyIndex, KeysLayout keysLayout) {
        // Keys are keyWidth wide and 38 dp tall, with a right margin only.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.keyWidth, (int) (this.density * 38.0f));
        layoutParams.setMargins(0, 0, (int) this.keyMargin, 0);
        keysLayout.setButtonsStyle(this.styleName);
        // Global indices come from the group's order: order 2 gives keys 8, 9, 10 and 11.
        int[] keyIndices = {keyIndex * 4, (keyIndex * 4) + 1, (keyIndex * 4) + 2, (keyIndex * 4) + 3};
        keysLayout.setOnAdditionalKeysClickListener(this.additionalKeysClickListner);
        keysLayout.setKeys(keys, keyIndices);
        keysLayout.setKeyLayoutParams(layoutParams);
        // States are applied again on every bind so that a recycled row does not keep another
        // row's modifier or sticky state.
        for (int i = 0; i < AdditionalKeyboardShortcuts.modifierKeys.length; i++) {
            keysLayout.setButtonState(AdditionalKeyboardShortcuts.modifierKeys[i], this.styles.get(AdditionalKeyboardShortcuts.modifierKeys[i]));
        }
        for (int j = 0; j < AdditionalKeyboardShortcuts.stickyKeys.length; j++) {
            keysLayout.setButtonState(AdditionalKeyboardShortcuts.stickyKeys[j], this.styles.get(AdditionalKeyboardShortcuts.stickyKeys[j]));
        }
    }

    @Override
    public int getCount() {
        return this.keyGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return this.keyGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        KeyGroup keyGroup = this.keyGroups.get(position);
        KeysLayout keysLayout = view == null ? (KeysLayout) LayoutInflater.from(this.context).inflate(R.layout.terminal_key_group_layout, null) : (KeysLayout) view;
        // Gravity 16 centres the keys vertically and orientation 0 lays them out in a row.
        // Recycled rows keep these settings, so they are set only on a fresh inflate.
        if (view == null) {
            keysLayout.setGravity(16);
            keysLayout.setOrientation(0);
            // A row is four keys plus four margins wide: keyWidth 100 and margin 10 give 440 px.
            keysLayout.setLayoutParams(new AbsListView.LayoutParams((int) ((this.keyWidth + this.keyMargin) * 4.0f), (int) (this.density * 38.0f)));
        }
        bindKeyGroup(keyGroup.getKeys(), (int) keyGroup.getOrder(), keysLayout);
        return keysLayout;
    }

    public void setKeyGroups(List<KeyGroup> list) {
        this.keyGroups = list;
    }

    public void setStyles(Map<String, KeyTextView.KeyState> map) {
        this.styles = map;
    }
}
