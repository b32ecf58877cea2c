/*
 * A row of four key views inflated from a layout chosen by a styled attribute, with helpers to
 * label the keys, style them and update keys matched by id. Keys are looked up as key1 to key4, so
 * any replacement layout must define all four as TextViews. setKeys reads the touch listener
 * stored at that moment, so setOnAdditionalKeysClickListener must be called first for the listener
 * to reach the keys.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.StyleableIds;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

public class KeysLayout extends LinearLayout {
    /**
     * Touch listener handed to each key in setKeys; changing it later does not update keys that
     * are already set.
     */
    private View.OnTouchListener mOnTouchListener;
    private TextView[] mKeyViews;
    private String buttonsStyle;

    public KeysLayout(Context context) {
        this(context, null);
    }

    public KeysLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeysLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = R.layout.additional_key_group;
        // Index 0 is the layout-resource attribute; without it, the default key group layout is
        // used.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.KeysLayout, 0, 0);
        try {
            layoutId = a.getResourceId(0, R.layout.additional_key_group);
        } finally {
            // The TypedArray is recycled even if the lookup throws.
            a.recycle();
        }

        inflate(context, layoutId, this);

        mKeyViews = new TextView[]{(TextView) findViewById(R.id.key1), (TextView) findViewById(R.id.key2),
                (TextView) findViewById(R.id.key3), (TextView) findViewById(R.id.key4)};
    }

    public void setKeyLayoutParams(LayoutParams layoutParams) {
        for (TextView key : mKeyViews) {
            key.setLayoutParams(layoutParams);
        }
    }

    public void setKeys(String[] labels, int[] keyCodes) {
        // The labels array drives the loop. More than four labels overflows mKeyViews, keyCodes
        // must be at least as long as labels, and fewer labels leave the remaining keys unchanged.
        for (int i = 0; i < labels.length; ++i) {
            TextView keyView = mKeyViews[i];
            KeyStyler.setKey(buttonsStyle, keyView, labels[i], keyCodes[i], false);
            keyView.setOnTouchListener(mOnTouchListener);
        }
    }

    public void setButtonsStyle(String buttonsStyle) {
        this.buttonsStyle = buttonsStyle;
        applyButtonsStyle();
    }

    /**
     * Restyles all four keys, whether or not setKeys has labelled them.
     */
    private void applyButtonsStyle() {
        for (TextView keyView : mKeyViews) {
            KeyStyler.applyStyle(buttonsStyle, keyView);
        }
    }

    /**
     * Every key's tag must be a KeyTag with an id set, or this throws. Every key with a matching
     * id is updated, and matching views that are not KeyTextView are skipped.
     */
    public void setButtonState(String keyId, KeyTextView.KeyState keyState) {
        for (TextView keyView : mKeyViews) {
            KeyTag tag = (KeyTag) keyView.getTag();
            if (tag.id.equals(keyId)) {
                if (keyView instanceof KeyTextView) {
                    ((KeyTextView) keyView).setState(keyState);
                }
            }
        }
    }

    /**
     * Uses the same id matching as setButtonState, but calls release() on each matching
     * KeyTextView.
     */
    public void releaseKey(String keyId) {
        for (TextView keyView : mKeyViews) {
            KeyTag tag = (KeyTag) keyView.getTag();
            if (tag.id.equals(keyId)) {
                if (keyView instanceof KeyTextView) {
                    ((KeyTextView) keyView).release();
                }
            }
        }
    }

    public void setOnAdditionalKeysClickListener(OnTouchListener onAdditionalKeysClickListener) {
        mOnTouchListener = onAdditionalKeysClickListener;
    }
}
