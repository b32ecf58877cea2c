package com.server.auditor.ssh.client.pincode;

import com.haibison.android.lockpattern.LockPatternActivity;

/**
 * Calls b() on the instance returned by LockPatternActivity.c(), if that instance exists.
 */
class LockPatternResetRunnable implements Runnable {

    final com.server.auditor.ssh.client.pincode.FingerprintDialogActivity activity;

    LockPatternResetRunnable(com.server.auditor.ssh.client.pincode.FingerprintDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (LockPatternActivity.c() != null) {
            LockPatternActivity.c().b();
        }
    }
}
