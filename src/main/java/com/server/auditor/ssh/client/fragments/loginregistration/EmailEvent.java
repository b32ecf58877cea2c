/*
 * Carries one email address; RegistrationFragment posts it on the event bus when the email is
 * already taken.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

public class EmailEvent {
    private String email;

    public EmailEvent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
