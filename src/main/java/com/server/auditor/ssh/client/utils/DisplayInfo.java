/*
 * Captures the default display's metrics for an activity once, at construction. Later display or
 * configuration changes are not reflected. Only the scaled density is exposed.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayInfo {
    private float density, scaledDensity;
    private int widthPixels, heightPixels;

    public DisplayInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }
}
