/*
 * Static factory that returns the push provider; every call builds a new GcmPushProvider for the
 * context.
 */
package com.server.auditor.ssh.client.notifications;

import android.content.Context;

/**
 * Gives the app's push provider.
 */
public final class PushTokenProviderFactory {

    /**
     * Private so the class only serves the static method.
     */
    private PushTokenProviderFactory() {
    }

    public static PushProvider create(Context context) {
        return new GcmPushProvider(context);
    }
}
