/*
 * Runnable wrapper that calls onAuthenticated on the authenticator's listener when run.
 */
package com.server.auditor.ssh.client.pincode;

class FingerprintSuccessRunnable implements Runnable {

    final FingerprintAuthenticator helper;

    FingerprintSuccessRunnable(FingerprintAuthenticator helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.listener.onAuthenticated();
    }
}
