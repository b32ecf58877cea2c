package com.server.auditor.ssh.client.app.migration;

import android.content.SharedPreferences;

public final class ProxyPreferencesMigration implements PreferencesMigration {

    @Override
    public void migrate(SharedPreferences preferences) {
        // Keeps its place in the version sequence; no preference that the current code reads
        // needs changing for proxies.
    }
}
