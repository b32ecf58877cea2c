// Stand-in for Fabric's io.fabric.sdk.android.Kit (not served): a part that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
    protected void onStart(Fabric fabric) {
    }
}
