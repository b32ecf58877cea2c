/*
 * Receives the email entered for a team invite; TeamCreationActivity implements it.
 */
package com.server.auditor.ssh.client.navigation;

public interface TeamInviteCallback {
    void onEmailSubmitted(String email);
}
