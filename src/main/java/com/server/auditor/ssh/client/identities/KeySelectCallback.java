/*
 * Holds the IdentitiesFragment it is built for and acts as a KeyChooserLauncher.Callback for it.
 */
package com.server.auditor.ssh.client.identities;

import com.server.auditor.ssh.client.keymanager.KeyChooserLauncher;

public final class KeySelectCallback implements KeyChooserLauncher.Callback {

    private final IdentitiesFragment fragment;

    public KeySelectCallback(IdentitiesFragment fragment) {
        this.fragment = fragment;
    }
}
