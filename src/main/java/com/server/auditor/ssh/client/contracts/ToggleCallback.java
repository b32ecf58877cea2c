/*
 * Callback pair notified when something is shown or hidden.
 */
package com.server.auditor.ssh.client.contracts;

public interface ToggleCallback {
    void onShow();

    void onHide();
}
