/*
 * A text view with a two-value key state. setState mirrors Pressed into the view's selected flag,
 * so drawable selectors can show a held key, and release returns it to Initial.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A key of the extra keys; a modifier or sticky key stays pressed until it is released.
 */
public class KeyTextView extends AppCompatTextView {

    public enum KeyState {
        Initial, Pressed
    }

    /**
     * Starts at Initial, so a new key is drawn released until setState is called.
     */
    private KeyState state = KeyState.Initial;

    public KeyTextView(Context context) {
        super(context);
    }

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyState getState() {
        return state;
    }

    public void setState(KeyState state) {
        this.state = state;
        setSelected(state == KeyState.Pressed);
    }

    public void release() {
        setState(KeyState.Initial);
    }
}
