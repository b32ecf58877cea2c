/*
 * Callbacks for when a selection action mode starts and ends.
 */
package com.server.auditor.ssh.client.fragments.snippets;

public interface ActionModeListener {
    void onPrepare();
    void onDismiss();
}
