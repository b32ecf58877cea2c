/*
 * Outcomes a billing provider reports after setStateListener: ready or error.
 */
package com.server.auditor.ssh.client.billing;

public interface SubscriptionCallback {
    void onSubscriptionReady();

    void onSubscriptionError();
}
