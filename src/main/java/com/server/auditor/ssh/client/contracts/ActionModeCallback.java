/*
 * Hooks for an action mode's creation, menu item selection, and teardown.
 */
package com.server.auditor.ssh.client.contracts;

public interface ActionModeCallback {
    void onCreate();

    boolean onOptionSelected(int menuItemId);

    void onDestroy();
}
