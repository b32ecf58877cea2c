package com.server.auditor.ssh.client.layout.fab;

/**
 * Pieces of the floating action menu that screens fill with their own buttons.
 */
public final class FloatingButtons {

    private FloatingButtons() {
    }

    /**
     * What a button added to the floating menu does when it is clicked.
     */
    public interface MenuButtonAction {
        void execute();
    }
}
