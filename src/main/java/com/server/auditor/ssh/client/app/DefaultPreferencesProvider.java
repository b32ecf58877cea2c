package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.security.keys.EncryptedPreferencesProvider;

/**
 * The plain preferences are the app's default preferences; the secure ones are the key storage
 * file. Both are opened on first use, once the application context is set.
 */
public class DefaultPreferencesProvider implements PreferencesProvider {

    @Override
    public AppPreferences getPreferences() {
        return new com.server.auditor.ssh.client.security.keys.DefaultPreferencesProvider()
                .createRepository(TorsanoApplication.getAppContext());
    }

    @Override
    public AppPreferences getSecurePreferences() {
        return new EncryptedPreferencesProvider().createRepository(TorsanoApplication.getAppContext());
    }
}
