/*
 * Supplies the values that describe this device. The token comes from the AdapterRegistry
 * singleton; the version, maker and model come from android.os.Build; and the type is a fixed
 * string.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Build;

import com.server.auditor.ssh.client.app.AdapterRegistry;

/**
 * Describes this device for the server: the install's Android id as its token, the system
 * version, the device type and its maker and model.
 */
public class MobileDeviceHelper {

    public String getToken() {
        return AdapterRegistry.getInstance().getAndroidId();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getType() {
        return "android";
    }

    public String getName() {
        return Build.MANUFACTURER;
    }

    public String getSubName() {
        return Build.MODEL;
    }
}
