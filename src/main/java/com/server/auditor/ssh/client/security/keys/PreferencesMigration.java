/*
 * One step that copies or moves data from legacy preferences into new ones.
 */
package com.server.auditor.ssh.client.security.keys;

import com.server.auditor.ssh.client.app.AppPreferences;

public interface PreferencesMigration {

    void migrate(AppPreferences legacyPreferences, AppPreferences newPreferences);
}
