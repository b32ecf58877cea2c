/*
 * Reads connection-level options from preferences once, at construction. These are the host OS and
 * history-parsing flags, plus a keep-alive interval and maximum count that are stored as strings
 * and parsed to integers. The setters let callers change the two flags afterwards, while the
 * keep-alive values stay fixed.
 */
package com.server.auditor.ssh.client.terminal.config;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;

public class ConnectionSettings {
    private boolean hostOsPermission;
    private boolean parseHistoryPermission;
    /**
     * These defaults remain in effect when a stored keep-alive value cannot be parsed.
     */
    private int keepAliveInterval = 60;
    private int keepAliveMaxCount = 1;

    public ConnectionSettings(AppPreferences preferences) {
        String keepAliveIntervalPref = preferences.getString(
                "keep_alive_interval",
                String.valueOf(60));
        String keepAliveMaxCountPref = preferences.getString(
                "keep_alive_max_count",
                String.valueOf(1));
        // Both flags default to true when their keys are absent.
        setHostOsPermission(preferences.getBoolean("host_os_permission", true));
        // History parsing needs both its own preference and the app-wide history setting. Either
        // one being false turns it off.
        setParseHistoryPermission(preferences.getBoolean("parse_history_permission", true) &&
                AppSettings.getInstance().isHistoryEnabled());


        // A stored "30" gives 30. A non-numeric string such as "abc" throws NumberFormatException,
        // which is swallowed, so 60 is kept. Negative numbers pass through unchanged.
        try {
            keepAliveInterval = Integer.parseInt(keepAliveIntervalPref);
        } catch (NumberFormatException ignored) {
        }

        // The same rule applies here: unparsable text leaves the count at 1.
        try {
            keepAliveMaxCount = Integer.parseInt(keepAliveMaxCountPref);
        } catch (NumberFormatException ignored) {
        }
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public int getKeepAliveMaxCount() {
        return keepAliveMaxCount;
    }

    public boolean isHostOsPermission() {
        return hostOsPermission;
    }

    public boolean isParseHistoryPermission() {
        return parseHistoryPermission;
    }

    public void setHostOsPermission(boolean hostOsPermission) {
        this.hostOsPermission = hostOsPermission;
    }

    public void setParseHistoryPermission(boolean parseHistoryPermission) {
        this.parseHistoryPermission = parseHistoryPermission;
    }
}
