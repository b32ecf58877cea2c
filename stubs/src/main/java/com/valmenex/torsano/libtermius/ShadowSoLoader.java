// Stand-in for the device's native-library loading under Robolectric: Fresco's SoLoader reads the
// app's native library folder, which a JVM host does not have, so its init has nothing to set up.
package com.valmenex.torsano.libtermius;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {

    /**
     * Empty here; SoLoader's init prepares native library loading.
     */
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
