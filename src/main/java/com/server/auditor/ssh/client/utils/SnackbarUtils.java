/*
 * Two static factories over Snackbar.make: one looks up a string resource through the given
 * context first, the other passes its text unchanged. Neither shows the snackbar, so callers still
 * call show().
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Makes the app's snackbars (a text from resources on the given view).
 */
public final class SnackbarUtils {

    private SnackbarUtils() {
    }

    public static Snackbar make(Context context, View view, int textResId, int duration) {
        return Snackbar.make(view, context.getString(textResId), duration);
    }

    public static Snackbar make(Context context, View view, CharSequence text, int duration) {
        return Snackbar.make(view, text, duration);
    }
}
