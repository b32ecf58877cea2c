package com.server.auditor.ssh.client.models;

/**
 * The user's account state as the screens show it; subclasses tell which kind of account it is.
 */
public abstract class Account {

    private final Boolean mProModeActive;

    public Account(Boolean proModeActive) {
        mProModeActive = proModeActive;
    }

    public boolean isActive() {
        return Boolean.TRUE.equals(mProModeActive);
    }

    public boolean isProModeActive() {
        return isActive();
    }
}
