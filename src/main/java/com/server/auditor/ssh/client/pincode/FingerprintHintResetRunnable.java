/*
 * Returns the authenticator's status text and icon to the default hint state: hint colour, hint
 * text and the fingerprint icon. getColor with a null theme is an API 23 overload.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.R;

class FingerprintHintResetRunnable implements Runnable {

    final FingerprintAuthenticator helper;

    FingerprintHintResetRunnable(FingerprintAuthenticator helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.statusView.setTextColor(helper.statusView.getResources().getColor(R.color.hint_color, null));
        helper.statusView.setText(helper.statusView.getResources().getString(R.string.fingerprint_hint));
        helper.iconView.setImageResource(R.drawable.ic_fp_40px);
    }
}
