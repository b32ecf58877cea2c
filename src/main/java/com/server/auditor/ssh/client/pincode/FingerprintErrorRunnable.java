/*
 * Runnable wrapper that calls onError on the authenticator's listener when run.
 */
package com.server.auditor.ssh.client.pincode;

class FingerprintErrorRunnable implements Runnable {

    final FingerprintAuthenticator helper;

    FingerprintErrorRunnable(FingerprintAuthenticator helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.listener.onError();
    }
}
