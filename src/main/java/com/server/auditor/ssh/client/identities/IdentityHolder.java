/*
 * Carries an Identity through the event bus; IdentityEditFragment posts one after each save that
 * passes validation.
 */
package com.server.auditor.ssh.client.identities;

import com.server.auditor.ssh.client.models.Identity;

public final class IdentityHolder {

    public final Identity identity;

    public IdentityHolder(Identity identity) {
        this.identity = identity;
    }
}
