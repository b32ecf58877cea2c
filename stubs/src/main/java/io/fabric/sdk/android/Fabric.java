// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): with() keeps the context and
// starts the kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    private final Context context;

    private Fabric(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the instance and restarts the kits, while Fabric keeps its first
     * instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        for (Kit kit : kits) {
            kit.onStart(singleton);
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public Context getContext() {
        return context;
    }
}
