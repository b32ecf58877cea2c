package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

/**
 * Marker interface for application preferences.
 * */
public interface AppPreferences extends SharedPreferences {
}
