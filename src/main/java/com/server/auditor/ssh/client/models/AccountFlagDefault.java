/*
 * Account built with a null super argument; isActive returns a private flag left at false.
 */
package com.server.auditor.ssh.client.models;

public final class AccountFlagDefault extends Account {

    private boolean active;

    public AccountFlagDefault() {
        super(null);
    }

    @Override
    public boolean isActive() {
        return this.active;
    }
}
