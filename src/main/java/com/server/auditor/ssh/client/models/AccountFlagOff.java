/*
 * Account with a null super argument; isActive returns a private flag never assigned, so false.
 */
package com.server.auditor.ssh.client.models;

public final class AccountFlagOff extends Account {

    private boolean active;

    public AccountFlagOff() {
        super(null);
    }

    @Override
    public boolean isActive() {
        return this.active;
    }
}
