/*
 * Picks drawables for keys drawn as icons. Only "Backspace" has one, in a light or a black
 * version; every other name gets an empty array.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;

import com.server.auditor.ssh.client.R;

/**
 * The icons that stand for a key's name where the key is drawn rather than written; an empty
 * array for a name shown as text.
 */
public class KeyIcons {

    public static Integer[] getIcons(Context context, String keyName, boolean light) {
        if ("Backspace".equals(keyName)) {
            return new Integer[]{light ? R.drawable.ic_backspace_light : R.drawable.ic_backspace_black};
        }
        return new Integer[0];
    }
}
