package com.server.auditor.ssh.client.utils;

import android.content.Context;

/**
 * Address of the app's page in the store app.
 */
public final class MarketUtils {

    private MarketUtils() {
    }

    public static String getMarketUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }
}
