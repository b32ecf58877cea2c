/*
 * Maps app values to the sync API's values. Only the colour scheme is handled: a null or empty
 * name becomes null, and any other name passes through unchanged.
 */
package com.server.auditor.ssh.client.synchronization.api;

import android.text.TextUtils;

/**
 * Converts values between the app's form and the sync API's form.
 */
public final class VariablesConverter {

    private VariablesConverter() {
    }

    /**
     * The API names a colour scheme by the app's scheme name; the sync models lower-case it. An
     * empty name means no scheme of its own and is sent as null.
     */
    public static String deconvertToAPIColorScheme(String colorScheme) {
        return TextUtils.isEmpty(colorScheme) ? null : colorScheme;
    }
}
