package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the Settings of haibison's android-lockpattern library (not served), with the one
 * setting the app changes: whether the library saves a created pattern itself.
 */
public class Settings {
    public static class Security {
        private static final String AUTO_SAVE_PATTERN = Settings.class.getName() + ".auto_save_pattern";

        public static void setAutoSavePattern(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AUTO_SAVE_PATTERN, value).apply();
        }
    }
}
