/*
 * Maps a possibly dotted name to a drawable resource id in the app's own package. It falls back to
 * the blank drawable when no match is found, and returns 0 on null input or on any exception.
 */
package com.server.auditor.ssh.client.searchview;

import android.content.Context;

import com.server.auditor.ssh.client.R;

import java.util.Locale;

public class DrawableIdResolver {

    private static int lookupDrawableId(Context context, String name) {
        int drawableId = context.getResources().getIdentifier(name.toLowerCase(Locale.US),
                "drawable",
                context.getPackageName());
        // Ids below the application's resource range mean the drawable was not found
        if (drawableId < 0x7F000000) {
            return R.drawable.blank;
        }
        return drawableId;
    }

    private static int getDrawableIdFromDottedName(Context context, String dottedName) {
        // The limit of -1 keeps trailing pieces. Only the last piece is looked up, so "a.b.Server"
        // resolves to the drawable named "server" after lowercasing.
        String[] array = dottedName.split("\\.", -1);
        if (array.length > 0) {
            String lastWord = array[array.length - 1];
            return lookupDrawableId(context, lastWord);
        }
        return 0;
    }

    public static int getDrawableId(Context context, String name) {
        if (name == null || context == null) return 0;
        try {
            return getDrawableIdFromDottedName(context, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
