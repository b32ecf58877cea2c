/*
 * Activity-scoped holder for the login token, so LoginActivity and its fragments share one value
 * across configuration changes.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import androidx.lifecycle.ViewModel;

public final class LoginViewModel extends ViewModel {

    private String token;

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getToken() {
        return token;
    }
}
