/*
 * A single upgrade step that the migration runner applies to shared preferences.
 */
package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

interface PreferencesMigration {

    void migrate(SharedPreferences preferences);

}
