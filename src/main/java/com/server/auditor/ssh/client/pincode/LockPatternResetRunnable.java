package com.server.auditor.ssh.client.pincode;

import com.haibison.android.lockpattern.LockPatternActivity;

/**
 * Finishes the pattern screen now shown, if there is one, as passed.
 */
class LockPatternResetRunnable implements Runnable {

    final com.server.auditor.ssh.client.pincode.FingerprintDialogActivity activity;

    LockPatternResetRunnable(com.server.auditor.ssh.client.pincode.FingerprintDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (LockPatternActivity.getInstance() != null) {
            LockPatternActivity.getInstance().finishWithResultOk();
        }
    }
}
