/*
 * Both values live in the default shared preferences; the pattern is kept as a string and read
 * back as a new char array, or null if never saved.
 */
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the Settings of haibison's android-lockpattern library (not served), with the
 * setting the app changes, whether the library saves a created pattern itself, and that saved
 * pattern.
 */
public class Settings {
    public static class Security {
        private static final String AUTO_SAVE_PATTERN = Settings.class.getName() + ".auto_save_pattern";
        private static final String PATTERN = Settings.class.getName() + ".pattern";

        public static void setAutoSavePattern(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AUTO_SAVE_PATTERN, value).apply();
        }

        public static boolean isAutoSavePattern(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTO_SAVE_PATTERN, false);
        }

        public static void setPattern(Context context, char[] pattern) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PATTERN, String.valueOf(pattern)).apply();
        }

        public static char[] getPattern(Context context) {
            String pattern = PreferenceManager.getDefaultSharedPreferences(context).getString(PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }
    }
}
