/*
 * Shows, toggles or hides the soft keyboard through InputMethodManager. Each method does nothing
 * when the service is unavailable.
 */
package com.server.auditor.ssh.client.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static void showSoftKeyboard(Context ctx) {
        InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Toggles with SHOW_FORCED, so the keyboard is shown when it is hidden and hidden when
            // it is already up.
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void toggleSoftKeyboard(Context ctx, View view, boolean forced, boolean isKeyboardVisible) {
        InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles only when forced or when the keyboard is not already shown
        if (manager != null && view != null && (forced || !isKeyboardVisible)) {
            // The view is only checked for null; the toggle itself is not tied to it.
            manager.toggleSoftInput(0, 0);
        }
    }

    public static void hideSoftKeyboard(Context ctx, View view) {
        InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (manager != null) {
            // Hides the keyboard attached to the view's window; a null view throws here.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
