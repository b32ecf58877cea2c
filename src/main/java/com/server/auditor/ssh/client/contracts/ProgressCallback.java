/*
 * Callback pair signalling that some work has started and then finished.
 */
package com.server.auditor.ssh.client.contracts;

public interface ProgressCallback {
    void onStarted();

    void onFinished();
}
