/*
 * Callback contract with one no-argument run method.
 */
package com.server.auditor.ssh.client.contracts;

public interface ActionCallback {
    void run();
}
