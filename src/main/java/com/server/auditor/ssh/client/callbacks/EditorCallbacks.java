/*
 * Implemented by editor screens and called by the screen that hosts them; it holds no state.
 */
package com.server.auditor.ssh.client.callbacks;

import com.server.auditor.ssh.client.contracts.Countable;

/**
 * What an editor screen answers to its host: its title (Countable), resetting its form and
 * whether back may leave it.
 */
public interface EditorCallbacks extends Countable {

    void onReset();

    boolean canGoBack();
}
