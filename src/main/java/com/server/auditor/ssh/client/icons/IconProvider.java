package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The icon of a list entry, drawn when the row is bound.
 */
public class IconProvider {

    private final int drawableResId;

    public IconProvider(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public Drawable getDrawable(Context context) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
