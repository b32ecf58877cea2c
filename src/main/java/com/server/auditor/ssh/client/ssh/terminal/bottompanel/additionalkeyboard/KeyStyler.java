/*
 * Static helpers that give a key TextView its colours, font, icon and KeyTag. The colours depend
 * only on whether the style name contains "Light". The tag from setKey is what
 * AdditionalKeyboard.onTouch reads to learn which key was tapped.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Gives a key view of the extra keys its look (by the name of the keys' style: a name with
 * "Light" in it is dark on light) and its key.
 */
public class KeyStyler {

    private static boolean isLight(String styleName) {
        // A null style name counts as dark.
        return styleName != null && styleName.contains("Light");
    }

    public static void applyStyle(String styleName, TextView view) {
        boolean light = isLight(styleName);
        view.setTextColor(light ? Color.BLACK : Color.WHITE);
        view.setBackgroundColor(light ? Color.rgb(0xE8, 0xE8, 0xE8) : Color.rgb(0x30, 0x30, 0x30));
    }

    /** Keyboard style 0 of the settings is the light look, any other the dark one. */
    public static void applyColorScheme(int keyboardStyle, TextView view) {
        applyStyle(keyboardStyle == 0 ? "Non Terminal Light" : "Terminal Dark", view);
    }

    public static void applyFont(String styleName, TextView view) {
        view.setTypeface(Typeface.MONOSPACE);
        applyStyle(styleName, view);
    }

    public static void applyIcon(TextView view, int drawableId) {
        // Clearing the text leaves only the drawable, placed at the left at its own size.
        view.setText("");
        view.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    /**
     * Shows the key's name on the view and tags the view with it and its position; active marks
     * a key that holds a chosen command.
     */
    public static void setKey(String styleName, TextView view, String key, int position, boolean active) {
        view.setTypeface(Typeface.MONOSPACE);
        view.setText(key);
        // The tag carries the key name that AdditionalKeyboard's onKey acts on; a tapped view
        // without it is ignored.
        view.setTag(new KeyTag(position, key));
        view.setActivated(active);
    }
}
