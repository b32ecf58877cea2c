/*
 * Covers one permission, WRITE_EXTERNAL_STORAGE: hasStoragePermission checks it against the
 * context, and the two request overloads ask for it from a fragment or an activity.
 */
package com.server.auditor.ssh.client.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * The storage permission that local terminals and key export need: whether it is granted, and
 * asking for it (the answer comes to the caller's onRequestPermissionsResult with requestCode).
 */
public final class ConnectionChecks {

    /**
     * One shared array serves both requests; both overloads pass it as it is, so it must stay
     * unmodified.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ConnectionChecks() {
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Fragment fragment, int requestCode) {
        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult, not to its host activity's.
        fragment.requestPermissions(STORAGE, requestCode);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
    }
}
