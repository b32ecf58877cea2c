/*
 * Reports whether a PIN code or lock pattern is turned on by reading the use_pin_code and
 * use_lock_pattern boolean preferences, each false when unset; the Context arguments are not read.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;

public final class PasswordLockUtils {

    public static boolean isLockPatternEnabled(Context context) {
        return AppSettings.getInstance().getPreferences().getBoolean("use_lock_pattern", false);
    }

    public static boolean isPinCodeEnabled(Context context) {
        return AppSettings.getInstance().getPreferences().getBoolean("use_pin_code", false);
    }

    public static boolean isAnyLockEnabled(Context context) {
        return isPinCodeEnabled(context) || isLockPatternEnabled(context);
    }
}
