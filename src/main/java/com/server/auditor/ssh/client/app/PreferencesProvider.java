/*
 * Supplies the plain and the secure preference stores read at startup.
 */
package com.server.auditor.ssh.client.app;

public interface PreferencesProvider {
    AppPreferences getPreferences();

    AppPreferences getSecurePreferences();
}
